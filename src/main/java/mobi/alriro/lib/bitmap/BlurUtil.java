/*
 * Blurs a whole bitmap with one horizontal and one vertical box pass of BitmapBlur, where
 * BitmapBlur.blur runs three of each; this makes it cheaper but gives a boxier blur.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.effect.blur.BitmapBlur;

public class BlurUtil {

    /**
     * A box blur of the given radius, one pass across and one down. Returns a new bitmap.
     */
    public static Bitmap blur(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Rows: h lines of w pixels, the lines w apart and their pixels 1 apart, read from pixels
        // into tmp.
        BitmapBlur.boxPass(pixels, tmp, h, w, w, 1, radius);
        BitmapBlur.boxPass(tmp, pixels, w, h, 1, w, radius);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
