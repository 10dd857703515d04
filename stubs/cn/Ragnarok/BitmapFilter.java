// Stand-in for the cn.Ragnarok bitmap filter library (not served by any registry): per-pixel
// styles on a new bitmap, the source untouched. 1 grey, 2 relief, 9 black and white (option is
// the threshold), 10 old photo, 14 HDR-like local contrast, 20 snow (option is the amount).
package cn.Ragnarok;

import android.graphics.Bitmap;

import java.util.Random;

public class BitmapFilter {

    public static Bitmap changeStyle(Bitmap bitmap, int style) {
        return changeStyle(bitmap, style, 127);
    }

    public static Bitmap changeStyle(Bitmap bitmap, int style, int option) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = pixels.clone();
        int[] blurred = null;
        if (style == 14) {
            blurred = new int[w * h];
            BlurFilter.blur(bitmap, Math.max(1, Math.min(w, h) / 30), false).getPixels(blurred, 0, w, 0, 0, w, h);
        }
        // A fixed seed keeps the speckles in place, so a larger amount only adds to them.
        Random random = new Random(0);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int alpha = c & 0xFF000000;
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            int grey = (r * 299 + g * 587 + b * 114) / 1000;
            // Any other style number returns an unchanged copy here, while the library defines
            // more styles.
            switch (style) {
                case 1:
                    out[i] = alpha | rgb(grey, grey, grey);
                    break;
                case 2:
                    // Difference from the upper-left neighbour, around mid grey.
                    int p = (i % w > 0 && i >= w) ? pixels[i - w - 1] : c;
                    out[i] = alpha | rgb(r - ((p >> 16) & 0xFF) + 128, g - ((p >> 8) & 0xFF) + 128, b - (p & 0xFF) + 128);
                    break;
                case 9:
                    out[i] = alpha | (grey >= option ? 0xFFFFFF : 0);
                    break;
                case 10:
                    out[i] = alpha | rgb((r * 393 + g * 769 + b * 189) / 1000, (r * 349 + g * 686 + b * 168) / 1000, (r * 272 + g * 534 + b * 131) / 1000);
                    break;
                case 14:
                    // Pushes each pixel away from its blurred surroundings.
                    int s = blurred[i];
                    out[i] = alpha | rgb(2 * r - ((s >> 16) & 0xFF), 2 * g - ((s >> 8) & 0xFF), 2 * b - (s & 0xFF));
                    break;
                case 20:
                    if (random.nextInt(1024) < option)
                        out[i] = alpha | 0xFFFFFF;
                    break;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int rgb(int r, int g, int b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c));
    }
}
