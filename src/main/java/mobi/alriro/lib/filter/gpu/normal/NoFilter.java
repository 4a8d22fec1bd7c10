/*
 * With no matrix set, frames are copied through; with a matrix, each output pixel is mapped back
 * through its scale.
 */
package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Passes the frame through, scaled about its centre by the transform matrix when one is set.
 */
public class NoFilter extends ImageFilter {
    private float[] matrix;

    /** A column-major 4x4 matrix; its scale (m[0], m[5]) is what the frame takes from it. */
    public void setTransformMatrix(float[] matrix) {
        // Cloned, so later changes to the caller's array do not change the filter.
        this.matrix = matrix.clone();
    }

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        if (matrix == null) {
            System.arraycopy(in, 0, out, 0, in.length);
            return;
        }
        float cx = w / 2f, cy = h / 2f;
        for (int y = 0; y < h; y++) {
            // Maps back from each output pixel's centre. E.g. scale 2 and w = 100: x = 0 reads 50
            // + (0.5 - 50) / 2 = 25.25, so column 25, and x = 99 reads 74, so the middle half
            // fills the frame.
            int sy = (int) Math.floor(cy + (y + 0.5f - cy) / matrix[5]);
            for (int x = 0; x < w; x++) {
                int sx = (int) Math.floor(cx + (x + 0.5f - cx) / matrix[0]);
                // Below scale 1 the source falls outside the frame near the edges, and those
                // pixels become 0, transparent black; floor turns -0.5 into -1, so it is caught as
                // outside.
                out[y * w + x] = sx < 0 || sy < 0 || sx >= w || sy >= h ? 0 : in[sy * w + sx];
            }
        }
    }
}
