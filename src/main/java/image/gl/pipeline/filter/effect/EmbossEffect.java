/*
 * Embosses in one pass by weighting each pixel's eight neighbours with intensity-scaled kernel
 * values, keeping alpha.
 */
package image.gl.pipeline.filter.effect;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * A 3 x 3 emboss kernel whose off-centre weights are scaled by intensity:
 * -2i -i 0 / -i 1 i / 0 i 2i, top row first. The weights add up to 1, so flat areas keep their
 * colour and edges stand out as if lit from the top left.
 */
public class EmbossEffect extends ImageFilter {
    private float intensity;

    public EmbossEffect(float intensity) {
        this.intensity = intensity;
    }

    private int intensityLocation;
    /**
     * Neighbours past the picture's border repeat the edge pixel when the input is another pass's
     * texture, since those textures clamp to edge.
     */
    private int texelLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        intensityLocation = GLES20.glGetUniformLocation(program, "u_Intensity");
        texelLocation = GLES20.glGetUniformLocation(program, "u_TexelSize");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(intensityLocation, intensity);
        // getWidth and getHeight already hold this draw's input size, since draw resizes the
        // framebuffer before uploadUniforms; a 1000 x 500 input gives (0.001, 0.002).
        GLES20.glUniform2f(texelLocation, 1f / getWidth(), 1f / getHeight());
    }

    /**
     * Example: a centre of 0.5 with top-left neighbours at 0 and bottom-right neighbours at 1, at
     * intensity 0.5, gives 0.5 + 0.5 × (1 + 1 + 2) = 2.5, which is clamped to 1. Intensity 0
     * returns the input.
     */
    @Override
    protected String getFragmentShader() {
        // Texture y runs up, so +y is the row above.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_Intensity;\n" +
                "uniform vec2 u_TexelSize;\n" +
                "vec3 at(float x, float y){\n" +
                "   return texture2D(u_Texture0, v_TexCoord + u_TexelSize * vec2(x, y)).rgb;\n" +
                "}\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   vec3 sum = color.rgb\n" +
                "       - u_Intensity * (2.0 * at(-1.0, 1.0) + at(0.0, 1.0) + at(-1.0, 0.0))\n" +
                "       + u_Intensity * (at(1.0, 0.0) + at(0.0, -1.0) + 2.0 * at(1.0, -1.0));\n" +
                "   gl_FragColor = vec4(clamp(sum, 0.0, 1.0), color.a);\n" +
                "}\n";
    }
}
