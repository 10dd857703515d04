// Stand-in for the cn.Ragnarok bitmap filter library (not served by any registry): oil paint look,
// each pixel takes the mean colour of the most common intensity level in its (2r+1)^2 window.
package cn.Ragnarok;

import android.graphics.Bitmap;

public class OilFilter {

    private static final int LEVELS = 20;

    public static Bitmap changeToOil(Bitmap bitmap, int radius) {
        if (radius < 1)
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        int[] level = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            level[i] = (((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF)) * (LEVELS - 1) / 765;
        }
        int[] count = new int[LEVELS];
        int[] red = new int[LEVELS];
        int[] green = new int[LEVELS];
        int[] blue = new int[LEVELS];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                java.util.Arrays.fill(count, 0);
                java.util.Arrays.fill(red, 0);
                java.util.Arrays.fill(green, 0);
                java.util.Arrays.fill(blue, 0);
                for (int j = Math.max(y - radius, 0); j <= Math.min(y + radius, h - 1); j++) {
                    for (int i = Math.max(x - radius, 0); i <= Math.min(x + radius, w - 1); i++) {
                        int c = pixels[j * w + i];
                        int l = level[j * w + i];
                        count[l]++;
                        red[l] += (c >> 16) & 0xFF;
                        green[l] += (c >> 8) & 0xFF;
                        blue[l] += c & 0xFF;
                    }
                }
                int best = 0;
                for (int l = 1; l < LEVELS; l++) {
                    if (count[l] > count[best])
                        best = l;
                }
                int n = count[best];
                out[y * w + x] = (pixels[y * w + x] & 0xFF000000) | (red[best] / n << 16) | (green[best] / n << 8) | (blue[best] / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }
}
