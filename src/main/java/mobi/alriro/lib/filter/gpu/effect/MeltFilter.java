/*
 * Each column is shifted down by a drop worked out from its position and the time.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Lets the picture run down in uneven drips, each column by its own moving amount.
 */
public class MeltFilter extends ImageFilter {

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        float t = time / 1000f;
        for (int x = 0; x < w; x++) {
            float u = (float) x / w;
            // The drop runs from 0 to 16% of h and never goes upward; e.g. h = 500 gives 0 to 80
            // rows. Reads above the top clamp to row 0, so the top edge smears down.
            int drop = Math.round(h * (0.08f + 0.05f * (float) Math.sin(u * 19 + t)
                    + 0.03f * (float) Math.sin(u * 67 - t * 1.7f)));
            for (int y = 0; y < h; y++) {
                out[y * w + x] = pixel(in, w, h, x, y - drop);
            }
        }
    }
}
