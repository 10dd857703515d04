/*
 * Applies soft focus in one pass. uploadUniforms scales the sample step from blurRadius. The
 * shader takes a 5 by 5 binomial blur, mixes it with the original by intensity and clamps the
 * result.
 */
package image.gl.pipeline.filter.processing;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * A soft focus in the manner of an unsharp mask: a blur reaching blurRadius pixels is mixed with
 * the picture, intensity being the picture's share. 0 gives the whole blur, 1 the picture as it
 * is, and above 1 the blur is taken away, sharpening.
 */
public class SoftEffect extends ImageFilter {
    private float blurRadius;
    private float intensity;

    public SoftEffect(float blurRadius, float intensity) {
        this.blurRadius = blurRadius;
        this.intensity = intensity;
    }

    private int stepLocation;
    private int intensityLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        stepLocation = GLES20.glGetUniformLocation(program, "u_Step");
        intensityLocation = GLES20.glGetUniformLocation(program, "u_Intensity");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        // Five samples a side, two steps each way reaching blurRadius.
        GLES20.glUniform2f(stepLocation, blurRadius / 2f / getWidth(), blurRadius / 2f / getHeight());
        // mix computes blur + (picture - blur) * intensity. So intensity 1.5 gives the picture
        // plus half of its difference from the blur, which is how values above 1 sharpen.
        GLES20.glUniform1f(intensityLocation, intensity);
    }

    /**
     * The weights sum to 16 per axis and 256 over the grid, hence the divisor. blurRadius 4 puts
     * samples 2 pixels apart, reaching 4 pixels. blurRadius 0 makes every sample the centre pixel,
     * so the blur equals the picture.
     */
    @Override
    protected String getFragmentShader() {
        // Binomial weights 1 4 6 4 1 on each axis.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform vec2 u_Step;\n" +
                "uniform float u_Intensity;\n" +
                "float weight(int i){\n" +
                "   float x = abs(float(i));\n" +
                "   return x < 0.5 ? 6.0 : (x < 1.5 ? 4.0 : 1.0);\n" +
                "}\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   vec3 blur = vec3(0.0);\n" +
                "   for (int i = -2; i <= 2; i++) {\n" +
                "       for (int j = -2; j <= 2; j++) {\n" +
                "           blur += texture2D(u_Texture0, v_TexCoord + u_Step * vec2(float(i), float(j))).rgb * weight(i) * weight(j);\n" +
                "       }\n" +
                "   }\n" +
                "   blur /= 256.0;\n" +
                "   gl_FragColor = vec4(clamp(mix(blur, color.rgb, u_Intensity), 0.0, 1.0), color.a);\n" +
                "}\n";
    }
}
