/*
 * Blurs ARGB pixels with moving-sum box passes. The Bitmap overload copies the pixels out, blurs
 * them in the array and writes them back. The array overload, which BlurFilter also uses,
 * alternates row and column passes between the array and a scratch buffer. boxPass averages along
 * one direction and is shared with BlurUtil.
 */
package mobi.alriro.lib.filter.effect.blur;

import android.graphics.Bitmap;

/**
 * Blur by three box passes each way, which comes close to a gaussian of the given radius.
 */
public class BitmapBlur {

    /**
     * Returns the blurred bitmap, mutable. With canReuseInBitmap and a mutable bitmap, that
     * bitmap itself is blurred and returned.
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // A copy is ARGB_8888 and mutable, so setPixels below works on it; sentBitmap is changed
        // only when it is reused.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, w, h, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Blurs w * h ARGB pixels in place. */
    public static void blur(int[] pixels, int w, int h, int radius) {
        // A radius below 1 leaves the pixels as they are.
        if (radius < 1) {
            return;
        }
        int[] tmp = new int[pixels.length];
        for (int i = 0; i < 3; i++) {
            // Each round reads rows from pixels into tmp and then columns from tmp back into
            // pixels, so the result always ends up in pixels.
            boxPass(pixels, tmp, h, w, w, 1, radius);
            boxPass(tmp, pixels, w, h, 1, w, radius);
        }
    }

    /** Averages each of the lines (len pixels, step apart) over 2 * r + 1 pixels. */
    public static void boxPass(int[] src, int[] dst, int lines, int len, int lineStep, int step, int r) {
        // E.g. r = 1 gives div = 3: each output is the mean of the pixel and one neighbour on each
        // side.
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int[] sum = new int[4];
            // The first window is centred on pixel 0; positions before the start of the line are
            // clamped to it, so pixel 0 counts r + 1 times.
            for (int i = -r; i <= r; i++) {
                add(sum, src[base + Math.min(Math.max(i, 0), len - 1) * step], 1);
            }
            for (int i = 0; i < len; i++) {
                // Integer division truncates each channel; every sum / div stays within 0-255, so
                // the shifted channels never overlap.
                dst[base + i * step] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
                // Slides the window one step by adding the pixel entering at i + r + 1 and
                // dropping the one leaving at i - r, both clamped to the line, so each pixel costs
                // the same whatever r is.
                add(sum, src[base + Math.min(i + r + 1, len - 1) * step], 1);
                add(sum, src[base + Math.max(i - r, 0) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int p, int sign) {
        // Alpha is read with >>> so it comes out as 0-255 rather than negative.
        sum[0] += sign * (p >>> 24);
        sum[1] += sign * ((p >> 16) & 0xff);
        sum[2] += sign * ((p >> 8) & 0xff);
        sum[3] += sign * (p & 0xff);
    }
}
