/*
 * A static slot that the cut-out step fills and the sticker screens read. It is null until set,
 * and DiyStickerAssetsManager.addRes takes its first entry.
 */
package video.effect.onetouch.maker.trend.utils;

import java.util.List;

import mobi.alriro.ffplayerlib.resource.StickerRes;

/**
 * Hands the sticker just cut out to the editor, which reads the first entry.
 */
public class StickerSwap {
    public static List<StickerRes> resList;
}
