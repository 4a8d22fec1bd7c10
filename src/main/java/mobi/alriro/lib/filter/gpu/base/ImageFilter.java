/*
 * Base for the per-pixel effects: apply copies a bitmap's pixels into an array, runs the
 * subclass's filter into a second array and builds a new ARGB_8888 bitmap from that. For moving
 * effects setTime must be called before apply, because filter reads time when it runs.
 */
package mobi.alriro.lib.filter.gpu.base;

import android.graphics.Bitmap;

/**
 * An effect worked out on the CPU over the ARGB pixels of a frame.
 */
public abstract class ImageFilter {
    /** Project time in ms; the effects that move read it. */
    protected long time;

    public void setTime(long ms) {
        time = ms;
    }

    /**
     * Returns a new bitmap of src's size with the effect applied; src is left as it is.
     */
    public Bitmap apply(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        filter(in, out, w, h);
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Writes every pixel of out from in; both are w * h, row by row. */
    protected abstract void filter(int[] in, int[] out, int w, int h);

    /** The pixel at (x, y), with the coordinates held inside the frame. */
    protected static int pixel(int[] in, int w, int h, int x, int y) {
        // E.g. x = -3 reads column 0 and x = w + 5 reads column w - 1, so shifting effects repeat
        // the edge pixels instead of reading outside the array.
        return in[Math.min(Math.max(y, 0), h - 1) * w + Math.min(Math.max(x, 0), w - 1)];
    }
}
