/*
 * Each output pixel samples the input at twice its own coordinates, wrapped round.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Shows the picture four times, at half size, in a two by two grid.
 */
public class FourGridFilter extends ImageFilter {

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // E.g. w = 100: x = 10 and x = 60 both read column 20, so each half repeats the
                // whole picture; every other pixel is taken, with no averaging.
                out[y * w + x] = in[2 * y % h * w + 2 * x % w];
            }
        }
    }
}
