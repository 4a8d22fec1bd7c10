/*
 * A process-wide map from Uri string to thumbnail. A put with an existing key replaces the old
 * bitmap, and a get for a missing key returns null.
 */
package video.effect.onetouch.maker.trend.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Thumbnails of the picked photos, by Uri string, kept while the photo flow lasts.
 */
public class IconBitmapPool {

    private static IconBitmapPool singleton;
    private Map<String, Bitmap> icons = new HashMap<>();

    public static IconBitmapPool getSingleton() {
        if (singleton == null) {
            singleton = new IconBitmapPool();
        }
        return singleton;
    }

    public Bitmap getBitmap(String key) {
        return icons.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        icons.put(key, bitmap);
    }

    public void clear() {
        // Only drops the references; the bitmaps are not recycled.
        icons.clear();
    }
}
