/*
 * Holds a picker sticker's group, file path, size and image location. The setters are named unlike
 * their getters: setGifName sets the group, setGifPath the path and setItemSize the size.
 * getLocalImageBitmap decodes imageFileName by imageType through the inherited decode.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.lib.resource.BaseRes;

/**
 * A sticker item of the sticker picker: its group, its file and its on-screen width in px.
 */
public class StickerRes extends BaseRes {
    private String groupName;
    private String path;
    private int size;
    private LocationType imageType;
    private String imageFileName;

    public String getGroupName() {
        return groupName;
    }

    public void setGifName(String groupName) {
        this.groupName = groupName;
    }

    public String getPath() {
        return path;
    }

    public void setGifPath(String path) {
        this.path = path;
    }

    public int getSize() {
        return size;
    }

    public void setItemSize(int size) {
        this.size = size;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public Bitmap getLocalImageBitmap() {
        // Nothing is cached, so each call decodes again and callers keep the bitmap they get.
        return decode(imageType, imageFileName);
    }
}
