/*
 * Turns a FilterType into the ImageFilter that draws it. Most types get their own effect class.
 * Duotone, invert and grey are built as ColorMatrixFilter matrices, and the two zooms are NoFilter
 * instances given a scale matrix. Each call returns a new instance, so setting the time on one
 * filter leaves the others alone.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;
import android.graphics.ColorMatrix;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;
import mobi.alriro.lib.filter.gpu.effect.BadTvFilter;
import mobi.alriro.lib.filter.gpu.effect.ColorMatrixFilter;
import mobi.alriro.lib.filter.gpu.effect.FourGridFilter;
import mobi.alriro.lib.filter.gpu.effect.GlitchFilter;
import mobi.alriro.lib.filter.gpu.effect.HueFilter;
import mobi.alriro.lib.filter.gpu.effect.MeltFilter;
import mobi.alriro.lib.filter.gpu.effect.MirrorFilter;
import mobi.alriro.lib.filter.gpu.effect.RainbowFilter;
import mobi.alriro.lib.filter.gpu.effect.RgbSplitFilter;
import mobi.alriro.lib.filter.gpu.effect.ScanlinesFilter;
import mobi.alriro.lib.filter.gpu.effect.SpotlightFilter;
import mobi.alriro.lib.filter.gpu.effect.WobbleFilter;
import mobi.alriro.lib.filter.gpu.normal.NoFilter;

public class FilterFactory {

    /**
     * A new filter for the type; NOFILTER and MAGOVIDEO_NONE give a NoFilter.
     */
    public static ImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case VIDEO_RGB:
                return new RgbSplitFilter();
            case VIDEO_BAD_TV:
                return new BadTvFilter();
            case VIDEO_RAINBOW:
                return new RainbowFilter();
            case VIDEO_GLITCHER:
                return new GlitchFilter();
            case VIDEO_SHADER:
                return new HueFilter();
            case VIDED_MEIT:
                return new MeltFilter();
            case VIDEO_SCANLINES:
                return new ScanlinesFilter();
            case VIDEO_WOBBLE:
                return new WobbleFilter();
            case VIDEO_DUOTONE:
                // Both colours are ARGB ints; duotone reads only their R, G and B.
                return duotone(0xff1b1464, 0xffff6b7d);
            case RIGHT_MIRROR:
                return new MirrorFilter();
            case FOUR_GRID:
                return new FourGridFilter();
            case VIDEO_BIG2:
                // Scale 2 shows the middle half of each side, enlarged to fill the frame.
                return zoom(2f);
            case VIDEO_INVERT:
                // Each colour row computes 255 - c, so 200 becomes 55; the alpha row copies alpha.
                return new ColorMatrixFilter(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
            case VIDEO_BIG1:
                // Scale 1.5 shows the middle two thirds of each side.
                return zoom(1.5f);
            case VIDEO_GRAY:
                ColorMatrix gray = new ColorMatrix();
                // Saturation 0 makes all three colour rows the same luminance-weighted sum, which
                // gives grey.
                gray.setSaturation(0);
                return new ColorMatrixFilter(gray.getArray());
            case SPOTLIGHT:
                return new SpotlightFilter();
            default:
                return new NoFilter();
        }
    }

    /** Enlarges the middle of the picture scale times. */
    private static ImageFilter zoom(float scale) {
        NoFilter filter = new NoFilter();
        // NoFilter reads only entries 0 and 5, the x and y scale; the rest form an identity.
        filter.setTransformMatrix(new float[]{scale, 0, 0, 0, 0, scale, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
        return filter;
    }

    /** Paints the shadows in dark and the lights in light, by the luminance of each pixel. */
    private static ImageFilter duotone(int dark, int light) {
        float[] m = new float[20];
        for (int row = 0; row < 3; row++) {
            // Rows 0, 1 and 2 are red, green and blue, whose bits sit at shifts 16, 8 and 0 of an
            // ARGB int.
            int shift = 16 - 8 * row;
            int from = (dark >> shift) & 0xff, span = ((light >> shift) & 0xff) - from;
            // Each output channel is from + span * Y / 255, where Y = 0.299R + 0.587G + 0.114B is
            // the input luminance. E.g. dark 20 and light 220 in a channel give span 200: a pixel
            // with Y 127.5 gets 20 + 100 = 120, black gets 20 and white gets 220.
            m[row * 5] = 0.299f * span / 255;
            m[row * 5 + 1] = 0.587f * span / 255;
            m[row * 5 + 2] = 0.114f * span / 255;
            m[row * 5 + 4] = from;
        }
        // Index 18 is the alpha row's own weight, so alpha passes through unchanged while the
        // other alpha entries stay 0.
        m[18] = 1;
        return new ColorMatrixFilter(m);
    }
}
