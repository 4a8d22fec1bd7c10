/*
 * Rows are taken in pairs, and every other pair has each colour channel halved.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Darkens every other pair of rows, the lines rolling down 30 rows a second.
 */
public class ScanlinesFilter extends ImageFilter {

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        // The integer offset grows by 30 each second, which moves the pairs down.
        int offset = (int) (time * 30 / 1000);
        for (int y = 0; y < h; y++) {
            boolean dark = (y + offset) / 2 % 2 == 0;
            for (int i = y * w; i < (y + 1) * w; i++) {
                int p = in[i];
                // Shifting right and masking with 0x7f7f7f halves each channel without bits
                // crossing into the next; e.g. 0xff808080 becomes 0xff404040, with alpha kept.
                out[i] = dark ? (p & 0xff000000) | (p >> 1) & 0x7f7f7f : p;
            }
        }
    }
}
