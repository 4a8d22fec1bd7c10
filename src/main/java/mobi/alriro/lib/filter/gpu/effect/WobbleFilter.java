/*
 * Rows are shifted sideways and columns up or down by two sine waves, sampled with edge clamping.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Waves the picture both ways, as if seen through water.
 */
public class WobbleFilter extends ImageFilter {

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        // amp is 2% of the longer side, and k gives a wavelength of w / 4 px; e.g. 800 x 600 gives
        // amp 16 px and a 200 px wavelength.
        float t = time / 1000f, amp = Math.max(w, h) / 50f, k = (float) (2 * Math.PI / Math.max(1, w / 4));
        for (int y = 0; y < h; y++) {
            int dx = Math.round(amp * (float) Math.sin(y * k + t * 4));
            for (int x = 0; x < w; x++) {
                int dy = Math.round(amp * (float) Math.sin(x * k + t * 3));
                out[y * w + x] = pixel(in, w, h, x + dx, y + dy);
            }
        }
    }
}
