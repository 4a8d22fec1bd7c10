/*
 * Each pixel is unpacked into four float channels. Each output channel is the dot product of one
 * matrix row with (R, G, B, A) plus that row's offset, rounded, clamped and packed back.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Maps each colour through a 4x5 matrix laid out as android.graphics.ColorMatrix lays it out
 * (rows R, G, B, A; the fifth column is an offset in 0-255).
 */
public class ColorMatrixFilter extends ImageFilter {
    /**
     * Protected so that subclasses such as HueFilter can replace it before each filter call.
     */
    protected float[] matrix;

    public ColorMatrixFilter(float[] matrix) {
        this.matrix = matrix;
    }

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        float[] m = matrix;
        for (int i = 0; i < in.length; i++) {
            int p = in[i];
            float r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff, a = p >>> 24;
            // Row offsets 0, 5, 10 and 15 are R, G, B and A; alpha is read with >>> so it is
            // 0-255.
            out[i] = channel(m, 15, r, g, b, a) << 24 | channel(m, 0, r, g, b, a) << 16
                    | channel(m, 5, r, g, b, a) << 8 | channel(m, 10, r, g, b, a);
        }
    }

    private static int channel(float[] m, int row, float r, float g, float b, float a) {
        float v = m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4];
        // E.g. an inverting row on 200 gives -200 + 255 = 55; anything outside 0-255 is clamped.
        return Math.min(255, Math.max(0, Math.round(v)));
    }
}
