/*
 * Scales red, green and blue separately by handing ColorMatrixFilter a diagonal matrix, and can
 * record the three factors in a caller's list; clone and createFilter rebuild from the public
 * fields.
 */
package image.filter;

import image.gl.pipeline.filter.ImageFilter;

import java.util.ArrayList;

public class RgbScaleFilter extends ColorMatrixFilter {
    /**
     * The matrix is fixed in the constructor, so writes to these fields reach only filters made
     * later by createFilter.
     */
    public float redScale;
    public float greenScale;
    public float blueScale;

    public RgbScaleFilter(ArrayList stackFilter, float scaleRed, float scaleGreen, float scaleBlue) {
        super(new float[]{
                scaleRed, 0.0f, 0.0f, 0.0f,
                0.0f, scaleGreen, 0.0f, 0.0f,
                0.0f, 0.0f, scaleBlue, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
        }, 1.0f);
        this.redScale = scaleRed;
        this.greenScale = scaleGreen;
        this.blueScale = scaleBlue;
        // copies are created without a stack
        if (stackFilter != null) {
            // The values are appended as boxed Floats in the order red, green, blue.
            stackFilter.add(scaleRed);
            stackFilter.add(scaleGreen);
            stackFilter.add(scaleBlue);
        }
    }
    @Override
    public Object clone() {
        return createFilter();
    }
    @Override
    public ImageFilter createFilter() {
        return new RgbScaleFilter(null, redScale, greenScale, blueScale);
    }
}
