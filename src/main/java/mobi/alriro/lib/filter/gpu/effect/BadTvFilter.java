/*
 * Each row is shifted sideways by a wave that depends on its height and the time, then every pixel
 * gets one random offset added to R, G and B.
 */
package mobi.alriro.lib.filter.gpu.effect;

import java.util.Random;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * An old television: rows bent by a rolling wave, and snow that changes every 40 ms.
 */
public class BadTvFilter extends ImageFilter {

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        // Seeding with time / 40 gives the same snow to any two calls in the same 40 ms step and
        // new snow in the next step.
        Random random = new Random(time / 40);
        float t = time / 1000f;
        for (int y = 0; y < h; y++) {
            float v = (float) y / h;
            // The squared sine is never negative, so rows lean right by up to 4% of the width,
            // plus a fast ripple of 1% either way; with w = 1000 the shift stays within -10 to 50
            // px.
            int shift = Math.round(w * (0.01f * (float) Math.sin(v * 40 + t * 9)
                    + 0.04f * (float) Math.sin(v * 6 - t * 3) * (float) Math.sin(v * 6 - t * 3)));
            for (int x = 0; x < w; x++) {
                int p = pixel(in, w, h, x - shift, y);
                // The noise runs from -30 to 30, is added equally to the three channels and
                // clamped; alpha is kept.
                int n = random.nextInt(61) - 30;
                int r = Math.min(255, Math.max(0, ((p >> 16) & 0xff) + n));
                int g = Math.min(255, Math.max(0, ((p >> 8) & 0xff) + n));
                int b = Math.min(255, Math.max(0, (p & 0xff) + n));
                out[y * w + x] = (p & 0xff000000) | r << 16 | g << 8 | b;
            }
        }
    }
}
