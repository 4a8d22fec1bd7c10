/*
 * A process-wide holder for one bitmap passed between screens. Setting it replaces the previous
 * reference, and getBitmap returns null until it is set or after clear.
 */
package video.effect.onetouch.maker.trend.utils;

import android.graphics.Bitmap;

/**
 * Holds the one preloaded slide bitmap. The bitmap belongs to the project, so clear only drops it.
 */
public class PicBitmapPool {

    private static PicBitmapPool singleton;
    private Bitmap bitmap;

    public static PicBitmapPool getSingleton() {
        if (singleton == null) {
            singleton = new PicBitmapPool();
        }
        return singleton;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void clear() {
        bitmap = null;
    }
}
