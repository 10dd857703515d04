/*
 * Draws a colour halftone in one pass. uploadUniforms sizes square cells in pixels from level. The
 * shader samples each cell's centre, sets a dot radius from that colour's darkness and inks the
 * dot in that colour over white.
 */
package image.gl.pipeline.filter.processing;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * Colour halftone: square cells of 4 + 2 * level pixels, each showing a dot of its centre's
 * colour on white paper, the darker the colour the bigger the dot.
 */
public class ArtEffect3 extends ImageFilter {
    private float level;

    public ArtEffect3(float level) {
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
        // Negative levels count as 0, so cells are never under 4 pixels. For example, level 3
        // gives 10 pixels, divided by width and height so the cells stay square on any picture.
        float cell = 4f + 2f * Math.max(0f, level);
        GLES20.glUniform2f(cellLocation, cell / getWidth(), cell / getHeight());
    }

    @Override
    protected String getFragmentShader() {
        // inCell spans -0.5 to 0.5, so a radius of 0.71 just reaches the corners when the colour
        // is black. The square root makes the dot's area follow darkness, and the dot's edge is
        // softened over 0.08 of a cell.
        return "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                "precision highp float;\n" +
                "#else\n" +
                "precision mediump float;\n" +
                "#endif\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform vec2 u_CellSize;\n" +
                "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                "void main(){\n" +
                "   vec2 cellCentre = (floor(v_TexCoord / u_CellSize) + 0.5) * u_CellSize;\n" +
                "   vec2 inCell = (v_TexCoord - cellCentre) / u_CellSize;\n" +
                "   vec4 color = texture2D(u_Texture0, cellCentre);\n" +
                "   float darkness = 1.0 - dot(color.rgb, luminanceWeighting);\n" +
                "   float radius = 0.71 * sqrt(darkness);\n" +
                "   float ink = 1.0 - smoothstep(radius - 0.08, radius, length(inCell));\n" +
                "   gl_FragColor = vec4(mix(vec3(1.0), color.rgb, ink), color.a);\n" +
                "}\n";
    }
}
