package com.tellato.tellato.common;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur, once across the rows and once down the columns.
 */
public class FastBlur {

    /** The bitmap blurred by the radius, same size; in place only when reuse is allowed. */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] pass = new int[w * h];
        blurLine(pixels, pass, w, h, radius, 1, w);
        blurLine(pass, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Averages each pixel with the ones within radius along a line; lines start step apart and
    // walk their pixels stride apart.
    private static void blurLine(int[] in, int[] out, int length, int lines, int radius, int stride, int step) {
        for (int line = 0; line < lines; line++) {
            int base = line * step;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * stride];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * stride] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
