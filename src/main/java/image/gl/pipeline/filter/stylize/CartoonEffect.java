/*
 * Produces a cartoon in one pass. The constructor keeps the three bar values as whole percentages
 * and appends them to stackFilter as fractions. uploadUniforms turns them into a step count, an
 * edge threshold and a sampling spread. The shader rounds each channel to those steps and paints
 * black wherever a 3 by 3 Sobel edge on luminance reaches the threshold.
 */
package image.gl.pipeline.filter.stylize;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

import java.util.ArrayList;

/**
 * Cartoon: colours cut to flat steps and black lines where Sobel edges are strong. The three
 * values are CartoonDialog's bar positions, each kept divided by 100: colourSteps (0.8 gives 10
 * steps a channel), edgeThreshold (0.4 draws lines where the edge strength passes 0.2) and
 * lineWidth (0.3 reads the edges 2.5 pixels apart, giving bolder lines).
 */
public class CartoonEffect extends ImageFilter {
    /**
     * Kept as whole percentages; every use divides by 100f, so the division is in float and
     * nothing is truncated.
     */
    private int colourSteps;
    private int edgeThreshold;
    private int lineWidth;

    public CartoonEffect(ArrayList stackFilter, int colourSteps, int edgeThreshold, int lineWidth) {
        this.colourSteps = colourSteps;
        this.edgeThreshold = edgeThreshold;
        this.lineWidth = lineWidth;
        // Added in CartoonDialog's order, as the fractions it multiplies back by 100.
        stackFilter.add(colourSteps / 100f);
        stackFilter.add(edgeThreshold / 100f);
        stackFilter.add(lineWidth / 100f);
    }

    private int levelsLocation;
    private int thresholdLocation;
    private int texelLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        levelsLocation = GLES20.glGetUniformLocation(program, "u_Levels");
        thresholdLocation = GLES20.glGetUniformLocation(program, "u_Threshold");
        texelLocation = GLES20.glGetUniformLocation(program, "u_TexelSize");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        // Example: colourSteps 50 gives 7, so channels round to sevenths, and 0 still gives 2.
        // edgeThreshold 100 gives a threshold of 0.5. lineWidth 100 gives a spread of 6 pixels,
        // which widens the band of pixels whose Sobel window straddles an edge.
        GLES20.glUniform1f(levelsLocation, 2f + colourSteps / 100f * 10f);
        GLES20.glUniform1f(thresholdLocation, edgeThreshold / 100f / 2f);
        float spread = 1f + lineWidth / 100f * 5f;
        GLES20.glUniform2f(texelLocation, spread / getWidth(), spread / getHeight());
    }

    @Override
    protected String getFragmentShader() {
        // The Sobel sums use weights of 1, 2 and 1, so a sharp step from black to white across the
        // window gives an edge of 4. A pixel is blacked out once edge reaches u_Threshold, with no
        // soft band, and alpha is kept.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_Levels;\n" +
                "uniform float u_Threshold;\n" +
                "uniform vec2 u_TexelSize;\n" +
                "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                "float luminanceAt(float x, float y){\n" +
                "   return dot(texture2D(u_Texture0, v_TexCoord + u_TexelSize * vec2(x, y)).rgb, luminanceWeighting);\n" +
                "}\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   float topLeft = luminanceAt(-1.0, 1.0);\n" +
                "   float top = luminanceAt(0.0, 1.0);\n" +
                "   float topRight = luminanceAt(1.0, 1.0);\n" +
                "   float left = luminanceAt(-1.0, 0.0);\n" +
                "   float right = luminanceAt(1.0, 0.0);\n" +
                "   float bottomLeft = luminanceAt(-1.0, -1.0);\n" +
                "   float bottom = luminanceAt(0.0, -1.0);\n" +
                "   float bottomRight = luminanceAt(1.0, -1.0);\n" +
                "   float gx = topRight + 2.0 * right + bottomRight - topLeft - 2.0 * left - bottomLeft;\n" +
                "   float gy = topLeft + 2.0 * top + topRight - bottomLeft - 2.0 * bottom - bottomRight;\n" +
                "   float edge = length(vec2(gx, gy));\n" +
                "   vec3 flatColour = floor(color.rgb * u_Levels + 0.5) / u_Levels;\n" +
                "   gl_FragColor = vec4(flatColour * (1.0 - step(u_Threshold, edge)), color.a);\n" +
                "}\n";
    }
}
