/*
 * Runs a fixed colour matrix over every pixel in one shader pass. The constructor keeps the matrix
 * and intensity, initLocations finds their uniforms once the program is linked, and uploadUniforms
 * sends both at each draw.
 */
package image.filter;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * Multiplies each colour by a 4 x 4 matrix given row by row: row i holds the weights of red,
 * green, blue and alpha in output channel i. Intensity mixes the result with the input, 0 giving
 * the input and 1 the full product.
 */
public class ColorMatrixFilter extends ImageFilter {
    /**
     * Must hold at least 16 values, since the upload reads one 4 x 4 matrix starting at index 0.
     */
    private float[] matrix;
    private float intensity;

    public ColorMatrixFilter(float[] matrix, float intensity) {
        this.matrix = matrix;
        this.intensity = intensity;
    }

    private int matrixLocation;
    private int intensityLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        matrixLocation = GLES20.glGetUniformLocation(program, "u_ColorMatrix");
        intensityLocation = GLES20.glGetUniformLocation(program, "u_Intensity");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        // GL reads the array column by column, so each written row becomes a column, and the
        // shader's color * u_ColorMatrix dots the colour with each written row.
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        // Example: an input red of 0.2 whose product is 0.6 gives 0.4 at intensity 0.5; products
        // above 1 are clamped when written to the 8-bit target.
        GLES20.glUniform1f(intensityLocation, intensity);
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform mat4 u_ColorMatrix;\n" +
                "uniform float u_Intensity;\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   vec4 product = color * u_ColorMatrix;\n" +
                "   gl_FragColor = mix(color, product, u_Intensity);\n" +
                "}\n";
    }
}
