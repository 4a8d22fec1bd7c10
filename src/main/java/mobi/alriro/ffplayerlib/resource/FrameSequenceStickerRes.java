package mobi.alriro.ffplayerlib.resource;

/**
 * An animated webp sticker; getPath() is an asset path or an absolute file path.
 */
public class FrameSequenceStickerRes extends StickerRes {
}
