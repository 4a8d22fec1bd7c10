/*
 * Fits BitmapBlur's in-place array blur to ImageFilter's in-to-out contract.
 */
package mobi.alriro.lib.filter.gpu.blur;

import mobi.alriro.lib.filter.effect.blur.BitmapBlur;
import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * A gaussian-like blur. blurSize is the spacing of the taps; four taps each side give a radius
 * of four times it.
 */
public class BlurFilter extends ImageFilter {
    private final int radius;

    public BlurFilter(float blurSize) {
        // E.g. blurSize 1.5 gives radius 6; any blurSize under 0.125 rounds to 0, and then the
        // filter only copies.
        radius = Math.round(4 * blurSize);
    }

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        // BitmapBlur works in place, so the frame is first copied to out and in stays untouched.
        System.arraycopy(in, 0, out, 0, in.length);
        BitmapBlur.blur(out, w, h, radius);
    }
}
