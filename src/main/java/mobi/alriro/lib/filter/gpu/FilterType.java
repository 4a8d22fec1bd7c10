/*
 * Lists the effects of the filter bar; FilterFactory's switch builds the filter for each constant.
 */
package mobi.alriro.lib.filter.gpu;

/**
 * The effects of the filter bar. NOFILTER shows the picture as it is; MAGOVIDEO_NONE tells the
 * filter handler that no effect is being recorded.
 */
public enum FilterType {
    NOFILTER, MAGOVIDEO_NONE,
    VIDEO_RGB, VIDEO_BAD_TV, VIDEO_RAINBOW, VIDEO_GLITCHER, VIDEO_SHADER, VIDED_MEIT, VIDEO_SCANLINES,
    VIDEO_WOBBLE, VIDEO_DUOTONE, RIGHT_MIRROR, FOUR_GRID, VIDEO_BIG2, VIDEO_INVERT, VIDEO_BIG1,
    VIDEO_GRAY, SPOTLIGHT
}
