// Stand-in for the cn.Ragnarok bitmap filter library (not served by any registry): box blur,
// one horizontal and one vertical running-sum pass over the pixels.
package cn.Ragnarok;

import android.graphics.Bitmap;

public class BlurFilter {

    // Blurs with the given radius (at least 1); with reuse the result is written into bitmap
    // (which must then be mutable), otherwise into a new copy.
    public static Bitmap blur(Bitmap bitmap, int radius, boolean reuse) {
        Bitmap result = reuse ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++)
            pass(pixels, temp, y * w, 1, w, radius);
        for (int x = 0; x < w; x++)
            pass(temp, pixels, x, w, h, radius);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    // Averages one line of n pixels (start, step) over a 2r+1 window, edges clamped.
    private static void pass(int[] in, int[] out, int start, int step, int n, int r) {
        int size = 2 * r + 1;
        int[] sum = new int[4];
        for (int i = -r; i <= r; i++)
            add(sum, in[start + Math.min(Math.max(i, 0), n - 1) * step], 1);
        for (int i = 0; i < n; i++) {
            out[start + i * step] = (sum[0] / size << 24) | (sum[1] / size << 16) | (sum[2] / size << 8) | (sum[3] / size);
            add(sum, in[start + Math.min(i + r + 1, n - 1) * step], 1);
            add(sum, in[start + Math.max(i - r, 0) * step], -1);
        }
    }

    private static void add(int[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * ((c >> 16) & 0xFF);
        sum[2] += sign * ((c >> 8) & 0xFF);
        sum[3] += sign * (c & 0xFF);
    }
}
