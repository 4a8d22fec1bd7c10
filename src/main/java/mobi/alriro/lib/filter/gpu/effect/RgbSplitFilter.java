/*
 * Each pixel keeps its own alpha and green and takes its red and blue from d pixels to either
 * side.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Pulls the red channel one way and the blue the other, by a distance that pulses.
 */
public class RgbSplitFilter extends ImageFilter {

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        // d swings between 1% and 3% of w, about once every 942 ms (2π × 150), and is at least 1
        // px; e.g. w = 720 gives 7 to 22.
        int d = Math.max(1, Math.round(w * (0.02f + 0.01f * (float) Math.sin(time / 150.0))));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = in[y * w + x];
                // Taking red from x + d moves the red image left, and taking blue from x - d moves
                // it right.
                out[y * w + x] = (p & 0xff00ff00) | (pixel(in, w, h, x + d, y) & 0xff0000)
                        | (pixel(in, w, h, x - d, y) & 0xff);
            }
        }
    }
}
