/*
 * Blends each pixel toward a fixed colour by its distance from a centre, in one pass whose
 * uniforms come from the constructor's values. The constructor also appends start and end to the
 * caller's stackFilter list.
 */
package image.gl.pipeline.filter.effect;

import image.gl.pipeline.filter.ImageFilter;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.ArrayList;

/**
 * Fades the picture into a colour away from a centre: untouched within start of it, fully the
 * colour beyond end, smoothly between. Distances are in texture coordinates; the colour needs
 * three entries from 0 to 1.
 */
public class VignetteEffect extends ImageFilter {
    private PointF center;
    /**
     * Read as three floats at every upload, so a shorter array throws there rather than in the
     * constructor.
     */
    private float[] colour;
    private float start;
    private float end;

    public VignetteEffect(ArrayList stackFilter, PointF center, float[] colour, float start, float end) {
        this.center = center;
        this.colour = colour;
        this.start = start;
        this.end = end;
        // Added in VignetteDialog's order.
        stackFilter.add(start);
        stackFilter.add(end);
    }

    private int centerLocation;
    private int colourLocation;
    private int startLocation;
    private int endLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        centerLocation = GLES20.glGetUniformLocation(program, "u_Center");
        colourLocation = GLES20.glGetUniformLocation(program, "u_Colour");
        startLocation = GLES20.glGetUniformLocation(program, "u_Start");
        endLocation = GLES20.glGetUniformLocation(program, "u_End");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform2f(centerLocation, center.x, center.y);
        GLES20.glUniform3f(colourLocation, colour[0], colour[1], colour[2]);
        GLES20.glUniform1f(startLocation, start);
        GLES20.glUniform1f(endLocation, end);
    }

    /**
     * Example: start 0.3 and end 0.7 give a fade of 0.5 at distance 0.5 from the centre, and the
     * written-out smoothstep keeps it at 0.5. If start is at or past end, the divisor becomes
     * 0.001, giving a near-hard edge at start. Distance is in texture units, so on a non-square
     * picture the fade is an ellipse in pixels.
     */
    @Override
    protected String getFragmentShader() {
        // A smoothstep written out, as the bars may put start past end.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform vec2 u_Center;\n" +
                "uniform vec3 u_Colour;\n" +
                "uniform float u_Start;\n" +
                "uniform float u_End;\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   float fade = clamp((distance(v_TexCoord, u_Center) - u_Start) / max(u_End - u_Start, 0.001), 0.0, 1.0);\n" +
                "   fade = fade * fade * (3.0 - 2.0 * fade);\n" +
                "   gl_FragColor = vec4(mix(color.rgb, u_Colour, fade), color.a);\n" +
                "}\n";
    }
}
