/*
 * Copies a rendered frame from a GL framebuffer into an Android Bitmap and passes it to a single
 * callback. readResult binds the output's framebuffer, reads it as RGBA bytes, repacks each pixel
 * as an ARGB int while flipping the rows, and builds the bitmap from those ints. It must run on
 * the thread that holds the GL context, because the bind and read calls go to that context.
 */
package image.gl.pipeline.result;

import image.editor.gl.output.TextureOutput;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Reads a filter's rendered picture back from the GPU and hands it to its callback. Reading runs
 * on the GL thread, so the callback is called there too.
 */
public class ResultHolder {

    public interface Callback {
        void onResult(Bitmap result);
    }

    private final Callback callback;

    public ResultHolder(Callback callback) {
        this.callback = callback;
    }

    /**
     * Reads the output's framebuffer at its size. GL rows start at the bottom of the picture, so
     * they are written into the bitmap in reverse order to keep it upright. Each RGBA pixel
     * becomes an ARGB int.
     */
    public void readResult(TextureOutput output) {
        int width = output.getWidth();
        int height = output.getHeight();
        // Four bytes per pixel, so a 100×50 output needs 20000 bytes. The buffer is direct so that
        // glReadPixels can write into it.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output.getFramebuffer());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            // GL row y goes to bitmap row height - 1 - y. With a height of 50, GL's bottom row 0
            // lands in bitmap row 49.
            int row = (height - 1 - y) * width;
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                // Java bytes are signed, so & 0xff turns a stored 200 (read back as -56) into 200
                // again.
                int r = pixels.get(i) & 0xff;
                int g = pixels.get(i + 1) & 0xff;
                int b = pixels.get(i + 2) & 0xff;
                int a = pixels.get(i + 3) & 0xff;
                colors[row + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        callback.onResult(Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888));
    }
}
