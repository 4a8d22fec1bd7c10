/*
 * Copies the frame, then redraws six random bands of rows from a source shifted sideways.
 */
package mobi.alriro.lib.filter.gpu.effect;

import java.util.Random;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Tears a few bands of rows sideways, with the red channel torn further; the bands change every
 * 100 ms.
 */
public class GlitchFilter extends ImageFilter {

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        System.arraycopy(in, 0, out, 0, in.length);
        Random random = new Random(time / 100);
        for (int band = 0; band < 6; band++) {
            // Each band starts on a random row and is 1 to h / 8 rows tall, cut off at the bottom;
            // bands may overlap, and a later band simply overwrites, since all of them read from
            // in.
            int top = random.nextInt(h);
            int bottom = Math.min(h, top + 1 + random.nextInt(Math.max(1, h / 8)));
            // The shift runs from -w/10 to w/10; e.g. w = 100 gives -10 to 10 px.
            int shift = random.nextInt(w / 5 + 1) - w / 10;
            for (int y = top; y < bottom; y++) {
                for (int x = 0; x < w; x++) {
                    int p = pixel(in, w, h, x - shift, y);
                    // Alpha, green and blue come from x - shift, and red comes from x - 2 * shift.
                    out[y * w + x] = (p & 0xff00ffff) | (pixel(in, w, h, x - 2 * shift, y) & 0xff0000);
                }
            }
        }
    }
}
