/*
 * Each pixel's colour is multiplied by a light factor that depends on its distance from a moving
 * centre.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Darkens all but a soft-edged circle of light that wanders over the picture.
 */
public class SpotlightFilter extends ImageFilter {

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        float t = time / 1000f;
        // The centre stays within 25-75% of the width and 30-70% of the height.
        float cx = w * (0.5f + 0.25f * (float) Math.sin(t * 0.9f));
        float cy = h * (0.5f + 0.2f * (float) Math.sin(t * 1.3f + 1));
        float radius = Math.min(w, h) * 0.35f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = (float) Math.hypot(x - cx, y - cy);
                // Full light inside the radius, falling linearly to the floor of 0.15 at 1.255 ×
                // radius. E.g. radius 100: 1 up to 100, 0.5 at 115, and 0.15 from 125.5 on; alpha
                // is unchanged.
                float light = Math.min(1f, Math.max(0.15f, (radius - d) / (radius * 0.3f) + 1));
                int p = in[y * w + x];
                out[y * w + x] = (p & 0xff000000) | (int) (((p >> 16) & 0xff) * light) << 16
                        | (int) (((p >> 8) & 0xff) * light) << 8 | (int) ((p & 0xff) * light);
            }
        }
    }
}
