/*
 * Maps each input colour to the colour that a lookup-table picture holds for it. The constructor
 * decodes the picture on the calling thread and keeps it. uploadUniforms builds the GL texture on
 * unit 1 at the first draw, and again after reset. The shader reads two tiles and mixes them by
 * the fraction of the blue level.
 */
package image.gl.pipeline.filter.colour;

import image.gl.pipeline.filter.ImageFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Recolours through a colour lookup table: a 512 x 512 picture of 8 x 8 tiles of 64 x 64, one
 * tile per blue level, red across each tile and green down it. The two tiles around a pixel's blue
 * are read and mixed.
 */
public class LookupFilter extends ImageFilter {
    /**
     * Kept for the filter's lifetime so the table can be uploaded again after the context is lost.
     */
    private final Bitmap lookup;
    private int lookupTexture;

    public LookupFilter(Context context, int drawableId) {
        // Unscaled, so the table keeps its 512 pixels whatever the screen density.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        lookup = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
    }

    private int lookupLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        lookupLocation = GLES20.glGetUniformLocation(program, "u_Texture1");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        // Switches to unit 1 before any bind, so the input on unit 0 stays bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        if (lookupTexture == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            lookupTexture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
            setTextureParameters();
            // Uploaded as it is: texture y then runs down the table, as the tile arithmetic
            // expects.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, lookup, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        GLES20.glUniform1i(lookupLocation, 1);
        // Unit 0 is made active again so that later texture binds, in this pass or the next, leave
        // the table on unit 1 alone.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    /**
     * Example: blue 0.5 gives 31.5, so tile 31 (column 7, row 3) and tile 32 (column 0, row 4) are
     * read and mixed half and half. inTile spans 63/512 of the table, so a red or green of 0 hits
     * the centre of a tile's first texel and 1 hits the centre of its 64th.
     */
    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "uniform sampler2D u_Texture1;\n" +
                "varying vec2 v_TexCoord;\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   float blue = color.b * 63.0;\n" +
                "   vec2 tile1;\n" +
                "   tile1.y = floor(floor(blue) / 8.0);\n" +
                "   tile1.x = floor(blue) - tile1.y * 8.0;\n" +
                "   vec2 tile2;\n" +
                "   tile2.y = floor(ceil(blue) / 8.0);\n" +
                "   tile2.x = ceil(blue) - tile2.y * 8.0;\n" +
                "   vec2 inTile = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
                "   vec4 colour1 = texture2D(u_Texture1, tile1 * 0.125 + inTile);\n" +
                "   vec4 colour2 = texture2D(u_Texture1, tile2 * 0.125 + inTile);\n" +
                "   gl_FragColor = vec4(mix(colour1.rgb, colour2.rgb, fract(blue)), color.a);\n" +
                "}\n";
    }

    @Override
    public void release() {
        super.release();
        // The decoded bitmap is kept, so a later draw uploads it again.
        if (lookupTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
        }
        lookupTexture = 0;
    }

    @Override
    public void reset() {
        super.reset();
        lookupTexture = 0;
    }
}
