/*
 * Builds a stained-glass look in one pass as a Voronoi pattern. uploadUniforms sizes grid squares
 * in pixels from level. The shader finds each pixel's nearest and second-nearest seeds, fills the
 * pixel with the picture's colour at the nearest seed, and darkens it where the two distances are
 * close, which happens along the borders between cells.
 */
package image.gl.pipeline.filter.processing;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * Stained glass: the picture broken into irregular cells about 6 + 4 * level pixels across, each
 * filled with the colour at its seed point and edged with dark lead.
 */
public class ArtEffect4 extends ImageFilter {
    private float level;

    public ArtEffect4(float level) {
        this.level = level;
    }

    private int cellLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        cellLocation = GLES20.glGetUniformLocation(program, "u_CellSize");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        // Negative levels count as 0. For example, level 1 gives 10-pixel squares, kept square in
        // pixels by dividing by each dimension.
        float cell = 6f + 4f * Math.max(0f, level);
        GLES20.glUniform2f(cellLocation, cell / getWidth(), cell / getHeight());
    }

    /**
     * The hash adds an offset in [0, 1) to each square's corner, so every seed lies inside its own
     * square; starting both distances at 8 puts them above any distance within the nine squares
     * searched. Seeds near the border can fall outside the picture, hence the clamp before
     * sampling. Lead is full where the two distances differ by under 0.04 of a square and gone
     * past 0.1.
     */
    @Override
    protected String getFragmentShader() {
        // Cells are a square grid with one seed each, placed by a hash of the grid square; a pixel
        // belongs to the nearest seed among the nine squares around it.
        return "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                "precision highp float;\n" +
                "#else\n" +
                "precision mediump float;\n" +
                "#endif\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform vec2 u_CellSize;\n" +
                "vec2 seed(vec2 square){\n" +
                "   return square + fract(sin(vec2(dot(square, vec2(127.1, 311.7)), dot(square, vec2(269.5, 183.3)))) * 43758.5453);\n" +
                "}\n" +
                "void main(){\n" +
                "   vec2 p = v_TexCoord / u_CellSize;\n" +
                "   vec2 square = floor(p);\n" +
                "   float nearest = 8.0;\n" +
                "   float second = 8.0;\n" +
                "   vec2 nearestSeed = square;\n" +
                "   for (int i = -1; i <= 1; i++) {\n" +
                "       for (int j = -1; j <= 1; j++) {\n" +
                "           vec2 s = seed(square + vec2(float(i), float(j)));\n" +
                "           float d = distance(p, s);\n" +
                "           if (d < nearest) { second = nearest; nearest = d; nearestSeed = s; }\n" +
                "           else if (d < second) { second = d; }\n" +
                "       }\n" +
                "   }\n" +
                "   vec4 color = texture2D(u_Texture0, clamp(nearestSeed * u_CellSize, 0.0, 1.0));\n" +
                "   float lead = 1.0 - smoothstep(0.04, 0.1, second - nearest);\n" +
                "   gl_FragColor = vec4(color.rgb * (1.0 - 0.85 * lead), texture2D(u_Texture0,v_TexCoord).a);\n" +
                "}\n";
    }
}
