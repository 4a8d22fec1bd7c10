/*
 * A static slot that the Giphy screen fills and the editor reads. It is null until set.
 */
package video.effect.onetouch.maker.trend.utils;

import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;

/**
 * Hands the GIF chosen on the Giphy screen to the editor, which reads the first entry.
 */
public class GifSwap {
    public static List<GifStickerRes> resList;
}
