/*
 * Draws polka dots in a single fragment pass. uploadUniforms turns the cell fraction into a cell
 * size in texture units. The shader then snaps each pixel to its cell's centre, samples the
 * picture there and blacks out whatever lies outside the dot.
 */
package image.gl.pipeline.filter.effect;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * Polka dots: the picture is cut into square cells fractionalWidthOfPixel of its width across,
 * and each cell shows a round dot of the colour at its centre on black. dotScaling is the dot's
 * diameter as a part of the cell; aspectRatio stretches the cells, 1 keeping them square.
 */
public class PokaDotEffect extends ImageFilter {
    private float aspectRatio;
    private float fractionalWidthOfPixel;
    private float dotScaling;

    public PokaDotEffect(float aspectRatio, float fractionalWidthOfPixel, float dotScaling) {
        this.aspectRatio = aspectRatio;
        this.fractionalWidthOfPixel = fractionalWidthOfPixel;
        this.dotScaling = dotScaling;
    }

    private int cellLocation;
    private int dotScalingLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        cellLocation = GLES20.glGetUniformLocation(program, "u_CellSize");
        dotScalingLocation = GLES20.glGetUniformLocation(program, "u_DotScaling");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        // At least one pixel wide. The height in texture units makes the cell square in pixels.
        float cellWidth = Math.max(fractionalWidthOfPixel, 1f / getWidth());
        // Example: fractionalWidthOfPixel 0.05 on a 1000 by 500 picture with aspectRatio 1 gives a
        // cell of 0.05 by 0.1 in texture units, both 50 pixels. aspectRatio 2 halves the height to
        // 25 pixels.
        float cellHeight = cellWidth * getWidth() / getHeight() / aspectRatio;
        GLES20.glUniform2f(cellLocation, cellWidth, cellHeight);
        GLES20.glUniform1f(dotScalingLocation, dotScaling);
    }

    @Override
    protected String getFragmentShader() {
        // inCell runs from -0.5 to 0.5 across the cell, so the dot's radius is 0.5 * u_DotScaling.
        // For example, dotScaling 0.9 gives a hard-edged dot 90% of the cell wide, and alpha is
        // kept from the sample.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform vec2 u_CellSize;\n" +
                "uniform float u_DotScaling;\n" +
                "void main(){\n" +
                "   vec2 cellCentre = (floor(v_TexCoord / u_CellSize) + 0.5) * u_CellSize;\n" +
                "   vec2 inCell = (v_TexCoord - cellCentre) / u_CellSize;\n" +
                "   float inDot = 1.0 - step(0.5 * u_DotScaling, length(inCell));\n" +
                "   vec4 color = texture2D(u_Texture0, cellCentre);\n" +
                "   gl_FragColor = vec4(color.rgb * inDot, color.a);\n" +
                "}\n";
    }
}
