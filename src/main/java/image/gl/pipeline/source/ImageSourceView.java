/*
 * Feeds a Bitmap into the filter chain as a GL texture. setBitmap can run on any thread: it stores
 * the picture and clears uploaded under the object's lock, then asks the view to render. draw runs
 * on the GL thread, uploads a pending picture once, and hands the texture and its size to every
 * target. reset forgets the texture id after the context is gone, so the next draw creates a new
 * texture and uploads again.
 */
package image.gl.pipeline.source;

import image.gl.pipeline.GLImageView;
import image.gl.pipeline.filter.ImageFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A source whose picture is a Bitmap, first the given drawable, then whatever setBitmap gives. The
 * picture is uploaded on the GL thread at the next frame.
 */
public class ImageSourceView extends ImageSource {
    private final GLImageView view;
    private Bitmap bitmap;
    /**
     * False until the current bitmap is in the texture. setBitmap and reset clear it so that the
     * next draw uploads again.
     */
    private boolean uploaded;
    /**
     * 0 means there is no texture yet. While it is 0, draw returns without calling any target.
     */
    private int texture;
    private int width;
    private int height;

    public ImageSourceView(GLImageView view, Context context, int drawableId) {
        this.view = view;
        bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    /**
     * May be called from any thread. The view is asked to render the new picture.
     */
    public void setBitmap(Bitmap bitmap) {
        synchronized (this) {
            this.bitmap = bitmap;
            uploaded = false;
        }
        view.requestRender();
    }

    @Override
    public void draw() {
        synchronized (this) {
            // A null or recycled bitmap is not uploaded and uploaded stays false, so every later
            // draw tries again.
            if (!uploaded && bitmap != null && !bitmap.isRecycled()) {
                upload(bitmap);
                uploaded = true;
            }
        }
        if (texture == 0) {
            return;
        }
        for (ImageFilter target : targets) {
            target.draw(texture, width, height);
        }
    }

    /**
     * A bitmap's first row, its top, lands at texture y 0, which the filters draw at the bottom.
     * So an upside-down copy is uploaded, and in the filters' texture coordinates y runs up the
     * picture, as GL's y does.
     */
    private void upload(Bitmap picture) {
        // The texture id is reused by later uploads. A new one is generated only on the first
        // upload, or on the first upload after reset.
        if (texture == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
        }
        width = picture.getWidth();
        height = picture.getHeight();
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        // The copy has the same size but is mirrored top to bottom. In a 100×50 picture, the top
        // row ends up in row 49.
        Bitmap flipped = Bitmap.createBitmap(picture, 0, 0, width, height, flip, false);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        ImageFilter.setTextureParameters();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, flipped, 0);
        // The flipped copy is only needed for the texImage2D call, so it is freed right
        // afterwards.
        flipped.recycle();
    }

    @Override
    public void reset() {
        synchronized (this) {
            // The old id belonged to the lost context, so it is only forgotten here, never
            // deleted.
            texture = 0;
            uploaded = false;
        }
        super.reset();
    }
}
