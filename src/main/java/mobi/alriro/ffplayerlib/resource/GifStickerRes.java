package mobi.alriro.ffplayerlib.resource;

/**
 * A GIF sticker; getPath() is a file when the icon type is CACHE, else an asset.
 */
public class GifStickerRes extends StickerRes {
}
