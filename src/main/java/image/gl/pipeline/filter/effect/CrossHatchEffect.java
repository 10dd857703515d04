/*
 * Turns a picture into pen hatching in one pass. Luminance decides how many of four diagonal line
 * sets are inked. The constructor records spacing and line width in the caller's stackFilter list
 * before they go to the shader as uniforms.
 */
package image.gl.pipeline.filter.effect;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

import java.util.ArrayList;

/**
 * Black hatching on white: the darker a pixel, the more of four line sets cross it. Spacing and
 * line width are fractions of the picture's width and height.
 */
public class CrossHatchEffect extends ImageFilter {
    private float spacing;
    private float lineWidth;

    /**
     * Example: spacing 0.03 and line width 0.003 ink a band 0.003 wide in each 0.03 period, a
     * tenth of each set; a pixel with x + y = 0.061 leaves a remainder of 0.001 and is inked by
     * the first set.
     */
    public CrossHatchEffect(ArrayList stackFilter, float spacing, float lineWidth) {
        this.spacing = spacing;
        this.lineWidth = lineWidth;
        // Added in CrossHatchDialog's order.
        stackFilter.add(spacing);
        stackFilter.add(lineWidth);
    }

    private int spacingLocation;
    private int lineWidthLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        spacingLocation = GLES20.glGetUniformLocation(program, "u_Spacing");
        lineWidthLocation = GLES20.glGetUniformLocation(program, "u_LineWidth");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(spacingLocation, spacing);
        GLES20.glUniform1f(lineWidthLocation, lineWidth);
    }

    /**
     * Lines follow constant x + y or x - y in 0..1 texture units, so their angle in pixels depends
     * on the picture's shape. Sets three and four are sets one and two shifted by half a spacing.
     * Thresholds of 1, 0.75, 0.5 and 0.3 each add a set, so a white pixel gets no ink.
     */
    @Override
    protected String getFragmentShader() {
        // Spacings of a few thousandths need more than mediump's precision where it is offered.
        return "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                "precision highp float;\n" +
                "#else\n" +
                "precision mediump float;\n" +
                "#endif\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_Spacing;\n" +
                "uniform float u_LineWidth;\n" +
                "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   float luminance = dot(color.rgb, luminanceWeighting);\n" +
                "   float sum = v_TexCoord.x + v_TexCoord.y;\n" +
                "   float difference = v_TexCoord.x - v_TexCoord.y;\n" +
                "   float halfSpacing = u_Spacing / 2.0;\n" +
                "   float ink = 0.0;\n" +
                "   if (luminance < 1.0 && mod(sum, u_Spacing) <= u_LineWidth) ink = 1.0;\n" +
                "   if (luminance < 0.75 && mod(difference, u_Spacing) <= u_LineWidth) ink = 1.0;\n" +
                "   if (luminance < 0.5 && mod(sum - halfSpacing, u_Spacing) <= u_LineWidth) ink = 1.0;\n" +
                "   if (luminance < 0.3 && mod(difference - halfSpacing, u_Spacing) <= u_LineWidth) ink = 1.0;\n" +
                "   gl_FragColor = vec4(vec3(1.0 - ink), color.a);\n" +
                "}\n";
    }
}
