/*
 * Hands ColorMatrixFilter a 4×4 matrix whose first three rows end in brightness; clone and
 * createFilter rebuild from the field.
 */
package image.filter;

import image.gl.pipeline.filter.ImageFilter;

public class BrightnessFilter extends ColorMatrixFilter {
    /**
     * The matrix is fixed in the constructor, so writing this later changes only new copies.
     */
    public float brightness;

    public BrightnessFilter(float brightness) {

        super(new float[]{
                1.0f, 0.0f, 0.0f, brightness,
                0.0f, 1.0f, 0.0f, brightness,
                0.0f, 0.0f, 1.0f, brightness,
                0.0f, 0.0f, 0.0f, 1.0f
        }, 1.0f);
        this.brightness = brightness;
    }
    @Override
    public Object clone() {
       return  copy();
    }
    @Override
    public ImageFilter createFilter() {
        return copy();
    }

    public BrightnessFilter copy() {
        return new BrightnessFilter(brightness);
    }
}
