/*
 * Applies a photo-style levels curve to red, green and blue in one pass, leaving alpha as it is.
 * The five parameters are fixed at construction, appended to the caller's stackFilter list and
 * sent as uniforms at each draw.
 */
package image.gl.pipeline.filter.colour;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

import java.util.ArrayList;

/**
 * Photo levels: inputMin..inputMax is stretched to 0..1, bent by gamma (above 1 lightens the
 * midtones) and mapped onto outputMin..outputMax.
 */
public class LevelsFilter extends ImageFilter {
    /**
     * Channel values run 0..1. If inputMax is at or below inputMin, the shader's range floors at
     * 0.001 and the curve becomes a step at inputMin.
     */
    private float inputMin;
    private float inputMax;
    private float gamma;
    /**
     * An outputMin above outputMax inverts the tones.
     */
    private float outputMin;
    private float outputMax;

    /**
     * Each value is boxed to a Float, so the list gains five Float entries for every filter built.
     */
    public LevelsFilter(ArrayList stackFilter, float inputMin, float inputMax, float gamma, float outputMin, float outputMax) {
        this.inputMin = inputMin;
        this.inputMax = inputMax;
        this.gamma = gamma;
        this.outputMin = outputMin;
        this.outputMax = outputMax;
        // Added in LevelsDialog's order.
        stackFilter.add(inputMin);
        stackFilter.add(inputMax);
        stackFilter.add(gamma);
        stackFilter.add(outputMin);
        stackFilter.add(outputMax);
    }

    private int inputMinLocation;
    private int inputMaxLocation;
    private int gammaLocation;
    private int outputMinLocation;
    private int outputMaxLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        inputMinLocation = GLES20.glGetUniformLocation(program, "u_InputMin");
        inputMaxLocation = GLES20.glGetUniformLocation(program, "u_InputMax");
        gammaLocation = GLES20.glGetUniformLocation(program, "u_Gamma");
        outputMinLocation = GLES20.glGetUniformLocation(program, "u_OutputMin");
        outputMaxLocation = GLES20.glGetUniformLocation(program, "u_OutputMax");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(inputMinLocation, inputMin);
        GLES20.glUniform1f(inputMaxLocation, inputMax);
        GLES20.glUniform1f(gammaLocation, gamma);
        GLES20.glUniform1f(outputMinLocation, outputMin);
        GLES20.glUniform1f(outputMaxLocation, outputMax);
    }

    /**
     * Example: inputMin 0.2, inputMax 0.8, gamma 2, output 0..1 and a channel of 0.5 give (0.5 -
     * 0.2) / 0.6 = 0.5, then 0.5 to the power 1/2 = 0.707, which is the final value. Channels
     * below inputMin give outputMin, and those above inputMax give outputMax.
     */
    @Override
    protected String getFragmentShader() {
        // The dialog's bars reach 0, so the input range and gamma are kept off zero.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_InputMin;\n" +
                "uniform float u_InputMax;\n" +
                "uniform float u_Gamma;\n" +
                "uniform float u_OutputMin;\n" +
                "uniform float u_OutputMax;\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   float range = max(u_InputMax - u_InputMin, 0.001);\n" +
                "   vec3 level = clamp((color.rgb - vec3(u_InputMin)) / range, 0.0, 1.0);\n" +
                "   level = pow(level, vec3(1.0 / max(u_Gamma, 0.01)));\n" +
                "   gl_FragColor = vec4(mix(vec3(u_OutputMin), vec3(u_OutputMax), level), color.a);\n" +
                "}\n";
    }
}
