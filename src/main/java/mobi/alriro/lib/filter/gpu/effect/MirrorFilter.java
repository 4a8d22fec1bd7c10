/*
 * Each row is rebuilt by reading its left half forwards and then backwards.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Shows the left half on the right, mirrored.
 */
public class MirrorFilter extends ImageFilter {

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // E.g. w = 10: x = 5 reads 4 and x = 9 reads 0; with w = 11 the middle column x =
                // 5 keeps its own pixel.
                out[y * w + x] = in[y * w + (x < w / 2 ? x : w - 1 - x)];
            }
        }
    }
}
