/*
 * Posterises in one pass. The shader raises saturation by extrapolating each pixel 1.4 times away
 * from the grey of its luminance, then rounds each channel to u_Levels evenly spaced values. It
 * also darkens toward black where the luminance gradient from the four direct neighbours is large.
 */
package image.gl.pipeline.filter.processing;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * Poster: livelier colours cut to a few flat steps, with dark outlines where the brightness
 * changes sharply. The higher the level, the fewer the steps: 10 - level of them, at least 2.
 */
public class ArtEffect2 extends ImageFilter {
    private float level;

    public ArtEffect2(float level) {
        this.level = level;
    }

    private int levelsLocation;
    private int texelLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        levelsLocation = GLES20.glGetUniformLocation(program, "u_Levels");
        texelLocation = GLES20.glGetUniformLocation(program, "u_TexelSize");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        // Floored at 2 so the shader's division by u_Levels - 1 never reaches zero. Example: level
        // 3 gives 7 values (0, 1/6 and so on up to 1), and level 8 or more leaves each channel
        // only 0 or 1.
        GLES20.glUniform1f(levelsLocation, Math.max(2f, 10f - level));
        GLES20.glUniform2f(texelLocation, 1f / getWidth(), 1f / getHeight());
    }

    @Override
    protected String getFragmentShader() {
        // gx and gy are differences across two pixels. The outline starts at a gradient length of
        // 0.15 and is full black from 0.3, so a luminance step of 0.3 between the left and right
        // neighbours draws a solid line.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_Levels;\n" +
                "uniform vec2 u_TexelSize;\n" +
                "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                "float luminanceAt(float x, float y){\n" +
                "   return dot(texture2D(u_Texture0, v_TexCoord + u_TexelSize * vec2(x, y)).rgb, luminanceWeighting);\n" +
                "}\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   float luminance = dot(color.rgb, luminanceWeighting);\n" +
                "   vec3 vivid = clamp(mix(vec3(luminance), color.rgb, 1.4), 0.0, 1.0);\n" +
                "   vec3 poster = floor(vivid * (u_Levels - 1.0) + 0.5) / (u_Levels - 1.0);\n" +
                "   float gx = luminanceAt(1.0, 0.0) - luminanceAt(-1.0, 0.0);\n" +
                "   float gy = luminanceAt(0.0, 1.0) - luminanceAt(0.0, -1.0);\n" +
                "   float outline = smoothstep(0.15, 0.3, length(vec2(gx, gy)));\n" +
                "   gl_FragColor = vec4(poster * (1.0 - outline), color.a);\n" +
                "}\n";
    }
}
