// Stand-in for the cn.Ragnarok bitmap filter library (not served by any registry): flood fill and
// mask cut-out, working on the pixels with getPixels / setPixels.
package cn.Ragnarok;

import android.graphics.Bitmap;

public class FloodFill {

    private static boolean near(int a, int b, int tolerance) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((a >>> shift) & 0xFF) - ((b >>> shift) & 0xFF)) > tolerance)
                return false;
        }
        return true;
    }

    // Fills the 4-connected region around (x, y) whose pixels are within tolerance (per ARGB
    // channel) of the seed pixel, in place.
    public static void floodFill(Bitmap bitmap, int x, int y, int fillColor, int tolerance) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = bitmap.getPixel(x, y);
        boolean[] seen = new boolean[w * h];
        int[] stack = new int[w * h];
        int top = 0;
        stack[top++] = y * w + x;
        seen[y * w + x] = true;
        while (top > 0) {
            int p = stack[--top];
            pixels[p] = fillColor;
            int px = p % w;
            int py = p / w;
            int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
            for (int n : next) {
                if (n >= 0 && !seen[n] && near(pixels[n], seed, tolerance)) {
                    seen[n] = true;
                    stack[top++] = n;
                }
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    // A new bitmap with the source's pixels where the mask's pixel is color, transparent elsewhere.
    public static Bitmap cutOut(Bitmap source, Bitmap mask, int color) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] maskPixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        mask.getPixels(maskPixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            if (maskPixels[i] != color)
                pixels[i] = 0;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
