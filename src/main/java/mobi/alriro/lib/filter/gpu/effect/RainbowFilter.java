/*
 * Each row gets one tint colour from three sines a third of a turn apart, and that tint is blended
 * into every pixel of the row.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Lays rainbow bands over the picture, scrolling down one screen height every four seconds.
 */
public class RainbowFilter extends ImageFilter {

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        for (int y = 0; y < h; y++) {
            double hue = 2 * Math.PI * ((double) y / h - time / 4000.0);
            // Each channel is 127.5 plus or minus 127.5, truncated into 0-255.
            int r = (int) (127.5 + 127.5 * Math.sin(hue));
            int g = (int) (127.5 + 127.5 * Math.sin(hue + 2 * Math.PI / 3));
            int b = (int) (127.5 + 127.5 * Math.sin(hue + 4 * Math.PI / 3));
            for (int x = 0; x < w; x++) {
                int p = in[y * w + x];
                out[y * w + x] = (p & 0xff000000) | mix((p >> 16) & 0xff, r) << 16
                        | mix((p >> 8) & 0xff, g) << 8 | mix(p & 0xff, b);
            }
        }
    }

    private static int mix(int c, int tint) {
        // Three parts picture to two parts tint: c = 100 with tint 200 gives (300 + 400) / 5 =
        // 140. Alpha is kept by the caller.
        return (c * 3 + tint * 2) / 5;
    }
}
