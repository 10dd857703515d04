/*
 * Adjusts colourfulness in one pass by mixing each pixel between its luminance grey and its own
 * colour, with alpha unchanged.
 */
package image.gl.pipeline.filter.colour;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * Moves each colour away from or toward its luminance: 0 gives grey, 1 the input, 2 twice the
 * colourfulness.
 */
public class SaturationFilter extends ImageFilter {
    private float saturation;

    public SaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    private int saturationLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        saturationLocation = GLES20.glGetUniformLocation(program, "u_Saturation");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(saturationLocation, saturation);
    }

    /**
     * The weights add up to 1, so white stays white. Example: pure red has luminance 0.2125;
     * saturation 0 gives grey 0.2125, and 2 gives (1.7875, -0.2125, -0.2125), written to the 8-bit
     * target as (1, 0, 0).
     */
    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_Saturation;\n" +
                "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   float luminance = dot(color.rgb, luminanceWeighting);\n" +
                "   gl_FragColor = vec4(mix(vec3(luminance), color.rgb, u_Saturation), color.a);\n" +
                "}\n";
    }
}
