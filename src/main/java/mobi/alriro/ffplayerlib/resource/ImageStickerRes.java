/*
 * Sorts by File.lastModified of the image file; a null name or a missing file gives 0.
 */
package mobi.alriro.ffplayerlib.resource;

import java.io.File;

/**
 * A still image sticker (getLocalImageBitmap).
 */
public class ImageStickerRes extends StickerRes {

    /** Sort key: the time the image file was last changed, 0 for an asset. */
    public long getLastModified() {
        return getImageFileName() == null ? 0 : new File(getImageFileName()).lastModified();
    }
}
