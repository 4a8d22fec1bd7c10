/*
 * Stores where the background image lives and its file name, and decodes the image on request
 * through the inherited decode() with those two values.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.lib.resource.BaseRes;

/**
 * A background shown around the picture when its ratio differs from the project's: an image.
 */
public class BackgroundRes extends BaseRes {
    private LocationType imageType;
    private String imageFileName;

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    /**
     * Decodes on every call; the result is not kept here.
     */
    public Bitmap getLocalImageBitmap() {
        return decode(imageType, imageFileName);
    }
}
