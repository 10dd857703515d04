/*
 * Sharpens in one pass with a five-tap kernel. Its strength is uploaded on each draw along with a
 * one-pixel texel size, so the neighbours are the pixels directly left, right, above and below.
 */
package image.gl.pipeline.filter.processing;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * Sharpens by subtracting sharpness times the four neighbours from the pixel, which is weighted
 * to keep flat areas unchanged. 0 leaves the picture as it is.
 */
public class SharpenEffect extends ImageFilter {
    private float sharpness;

    public SharpenEffect(float sharpness) {
        this.sharpness = sharpness;
    }

    private int sharpnessLocation;
    private int texelLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        sharpnessLocation = GLES20.glGetUniformLocation(program, "u_Sharpness");
        texelLocation = GLES20.glGetUniformLocation(program, "u_TexelSize");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(sharpnessLocation, sharpness);
        GLES20.glUniform2f(texelLocation, 1f / getWidth(), 1f / getHeight());
    }

    @Override
    protected String getFragmentShader() {
        // The centre weight of 1 + 4s, less four neighbours at s each, sums to 1, so an area where
        // all five pixels match is unchanged. Example: sharpness 0.5 takes three times the pixel
        // less half of each neighbour. Results are clamped to 0 to 1 and alpha is kept.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_Sharpness;\n" +
                "uniform vec2 u_TexelSize;\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   vec3 neighbours = texture2D(u_Texture0, v_TexCoord + vec2(u_TexelSize.x, 0.0)).rgb\n" +
                "       + texture2D(u_Texture0, v_TexCoord - vec2(u_TexelSize.x, 0.0)).rgb\n" +
                "       + texture2D(u_Texture0, v_TexCoord + vec2(0.0, u_TexelSize.y)).rgb\n" +
                "       + texture2D(u_Texture0, v_TexCoord - vec2(0.0, u_TexelSize.y)).rgb;\n" +
                "   vec3 sharp = color.rgb * (1.0 + 4.0 * u_Sharpness) - neighbours * u_Sharpness;\n" +
                "   gl_FragColor = vec4(clamp(sharp, 0.0, 1.0), color.a);\n" +
                "}\n";
    }
}
