/*
 * Applies a radial blur in one pass. size and center are uploaded unchanged on each draw, and the
 * shader steps from each pixel along the line toward the centre, averaging 17 equally weighted
 * samples.
 */
package image.gl.pipeline.filter.processing;

import image.gl.pipeline.filter.ImageFilter;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Blurs each pixel along the line to center (texture coordinates, y up), as if zooming in during
 * the exposure. 17 samples spread over size * 4% of the distance to either side, so the blur
 * grows away from the centre.
 */
public class ZoomBlurEffect extends ImageFilter {
    private float size;
    private PointF center;

    public ZoomBlurEffect(float size, PointF center) {
        this.size = size;
        this.center = center;
    }

    private int sizeLocation;
    private int centerLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        sizeLocation = GLES20.glGetUniformLocation(program, "u_Size");
        centerLocation = GLES20.glGetUniformLocation(program, "u_Center");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(sizeLocation, size);
        GLES20.glUniform2f(centerLocation, center.x, center.y);
    }

    @Override
    protected String getFragmentShader() {
        // toward scales with the distance from the centre, so the pixel at the centre is not
        // blurred at all. Example: size 5 gives steps of 2.5% of the distance, so samples run from
        // 0.8 to 1.2 times the distance out; the negative steps look outward, away from the
        // centre.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_Size;\n" +
                "uniform vec2 u_Center;\n" +
                "void main(){\n" +
                "   vec2 toward = (u_Center - v_TexCoord) * u_Size * 0.005;\n" +
                "   vec4 sum = vec4(0.0);\n" +
                "   for (int i = -8; i <= 8; i++) {\n" +
                "       sum += texture2D(u_Texture0, v_TexCoord + toward * float(i));\n" +
                "   }\n" +
                "   gl_FragColor = sum / 17.0;\n" +
                "}\n";
    }
}
