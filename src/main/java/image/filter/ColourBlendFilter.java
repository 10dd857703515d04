/*
 * Tints an image on the GPU. The fragment shader turns each pixel into grey luminance,
 * overlay-blends that grey with the tint colour channel by channel, then mixes the result back
 * into the original by intensity and keeps alpha. initLocations looks up both uniforms in the
 * compiled program, and uploadUniforms sends the stored values to them, so the locations must be
 * fetched before the first upload.
 */
package image.filter;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * 参数中的intensity是决定着色量的， 由于是使用mix方法去着色，故值越大则着色越重。
 * colour则是着色的颜色，范围为0到1的浮点数。
 */
public class ColourBlendFilter extends ImageFilter {

    private float intensity;
    /**
     * Held by reference, not copied, so later edits the caller makes to the array show up on the
     * next upload; it needs at least three entries.
     */
    private float colour[];

    public ColourBlendFilter(float[] colour, float intensity) {
        super();
        this.intensity = intensity;
        this.colour = colour;
    }

    private int intensityLocation;
    private int colourLocation;

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(intensityLocation,intensity);
        GLES20.glUniform3f(colourLocation,colour[0],colour[1],colour[2]);
    }
    @Override
    protected void initLocations() {
        super.initLocations();
        intensityLocation = GLES20.glGetUniformLocation(program,"u_Intensity");
        colourLocation= GLES20.glGetUniformLocation(program ,"u_Colour");
    }
    @Override
    protected String getFragmentShader() {
        // Overlay per channel: a grey of 0.25 with a tint of 0.8 gives 2·0.25·0.8 = 0.4, and a
        // grey of 0.75 gives 1 − 2·0.25·0.2 = 0.9; an intensity of 0 returns the source colour.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_Intensity;\n" +
                "uniform vec3 u_Colour;\n" +
                "vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   float luminance =  dot(color.rgb, luminanceWeighting);\n" +
                "   vec4 desat = vec4(vec3(luminance), 1.0);\n" +
                "   vec4 outputColour = vec4(\n" +
                "     (desat.r < 0.5 ? (2.0 * desat.r * u_Colour.r) : (1.0 - 2.0 * (1.0 - desat.r) * (1.0 - u_Colour.r))),\n" +
                "     (desat.g < 0.5 ? (2.0 * desat.g * u_Colour.g) : (1.0 - 2.0 * (1.0 - desat.g) * (1.0 - u_Colour.g))),\n" +
                "     (desat.b < 0.5 ? (2.0 * desat.b * u_Colour.b) : (1.0 - 2.0 * (1.0 - desat.b) * (1.0 - u_Colour.b))),\n" +
                "     1.0);\n" +
                "   gl_FragColor = vec4(mix(color.rgb, outputColour.rgb, u_Intensity), color.a);\n" +
                "}\n";
    }
}
