/*
 * Rebuilds a hue-rotation matrix from the time before each frame and hands it to
 * ColorMatrixFilter.
 */
package mobi.alriro.lib.filter.gpu.effect;

/**
 * Turns the hues round the colour wheel, once every four seconds.
 */
public class HueFilter extends ColorMatrixFilter {

    public HueFilter() {
        // There is no matrix yet; filter builds a new one on every call.
        super(null);
    }

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        // The angle grows by 2π every 4000 ms and is already π/3 when time is 0.
        double angle = Math.PI / 3 + time * Math.PI / 2000;
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        // Each row sums to 1 at any angle, so greys stay grey; with c = 1 and s = 0 the matrix is
        // the identity. The last row keeps alpha.
        matrix = new float[]{
                0.213f + 0.787f * c - 0.213f * s, 0.715f - 0.715f * c - 0.715f * s, 0.072f - 0.072f * c + 0.928f * s, 0, 0,
                0.213f - 0.213f * c + 0.143f * s, 0.715f + 0.285f * c + 0.140f * s, 0.072f - 0.072f * c - 0.283f * s, 0, 0,
                0.213f - 0.213f * c - 0.787f * s, 0.715f - 0.715f * c + 0.715f * s, 0.072f + 0.928f * c + 0.072f * s, 0, 0,
                0, 0, 0, 1, 0};
        super.filter(in, out, w, h);
    }
}
