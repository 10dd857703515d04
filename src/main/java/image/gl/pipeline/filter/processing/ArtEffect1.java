/*
 * Paints the picture in a Kuwahara pass. uploadUniforms turns level into a sample reach and a
 * spacing. The shader gathers four overlapping quadrants around each pixel and keeps the colour
 * mean of the one with the lowest summed channel variance, copying the pixel's own alpha.
 */
package image.gl.pipeline.filter.processing;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * Oil paint: a Kuwahara filter. Each pixel takes the mean colour of whichever of the four
 * squares meeting at it varies least, which flattens areas into strokes and keeps edges. level
 * sets the squares' reach: up to 4 samples a side, spread wider above level 4.
 */
public class ArtEffect1 extends ImageFilter {
    private float level;

    public ArtEffect1(float level) {
        this.level = level;
    }

    private int radiusLocation;
    private int texelLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        radiusLocation = GLES20.glGetUniformLocation(program, "u_Radius");
        texelLocation = GLES20.glGetUniformLocation(program, "u_TexelSize");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        // Rounded, then clamped to 1 to 4, because the shader's loops have constant bounds of -4
        // to 4, as GLSL ES 2.0 requires, and skip anything past u_Radius; a level of 0 or below
        // still gives 1. spread widens the gap between samples instead. For example, level 8 gives
        // radius 4 and spread 2, so each square reaches 8 pixels while sampling every other pixel.
        float radius = Math.max(1, Math.min(4, Math.round(level)));
        float spread = Math.max(1f, level / 4f);
        GLES20.glUniform1f(radiusLocation, radius);
        GLES20.glUniform2f(texelLocation, spread / getWidth(), spread / getHeight());
    }

    @Override
    protected String getFragmentShader() {
        // Each quadrant includes the centre row and column, so it holds (u_Radius + 1) squared
        // samples, 25 at radius 4, and samples on the axes count toward two or four quadrants.
        // Variance is the mean of c squared minus the squared mean, summed over channels. On a tie
        // the earlier quadrant wins, starting with the one at x ≤ 0 and y ≤ 0.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_Radius;\n" +
                "uniform vec2 u_TexelSize;\n" +
                "void main(){\n" +
                "   vec3 mean0 = vec3(0.0); vec3 mean1 = vec3(0.0); vec3 mean2 = vec3(0.0); vec3 mean3 = vec3(0.0);\n" +
                "   vec3 square0 = vec3(0.0); vec3 square1 = vec3(0.0); vec3 square2 = vec3(0.0); vec3 square3 = vec3(0.0);\n" +
                "   for (int i = -4; i <= 4; i++) {\n" +
                "       for (int j = -4; j <= 4; j++) {\n" +
                "           float x = float(i);\n" +
                "           float y = float(j);\n" +
                "           if (abs(x) > u_Radius || abs(y) > u_Radius) continue;\n" +
                "           vec3 c = texture2D(u_Texture0, v_TexCoord + vec2(x, y) * u_TexelSize).rgb;\n" +
                "           if (x <= 0.0 && y <= 0.0) { mean0 += c; square0 += c * c; }\n" +
                "           if (x >= 0.0 && y <= 0.0) { mean1 += c; square1 += c * c; }\n" +
                "           if (x <= 0.0 && y >= 0.0) { mean2 += c; square2 += c * c; }\n" +
                "           if (x >= 0.0 && y >= 0.0) { mean3 += c; square3 += c * c; }\n" +
                "       }\n" +
                "   }\n" +
                "   float n = (u_Radius + 1.0) * (u_Radius + 1.0);\n" +
                "   mean0 /= n; mean1 /= n; mean2 /= n; mean3 /= n;\n" +
                "   float variance0 = dot(square0 / n - mean0 * mean0, vec3(1.0));\n" +
                "   float variance1 = dot(square1 / n - mean1 * mean1, vec3(1.0));\n" +
                "   float variance2 = dot(square2 / n - mean2 * mean2, vec3(1.0));\n" +
                "   float variance3 = dot(square3 / n - mean3 * mean3, vec3(1.0));\n" +
                "   vec3 result = mean0;\n" +
                "   float least = variance0;\n" +
                "   if (variance1 < least) { least = variance1; result = mean1; }\n" +
                "   if (variance2 < least) { least = variance2; result = mean2; }\n" +
                "   if (variance3 < least) { least = variance3; result = mean3; }\n" +
                "   gl_FragColor = vec4(result, texture2D(u_Texture0,v_TexCoord).a);\n" +
                "}\n";
    }
}
