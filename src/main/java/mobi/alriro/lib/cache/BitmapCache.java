/*
 * Every put, get and remove goes through one synchronized map, so any thread may call them; a get
 * followed by a put is still two separate steps.
 */
package mobi.alriro.lib.cache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The in-memory key -> bitmap store shared by the screens.
 */
public class BitmapCache {
    /**
     * A second put under the same key replaces the first; removing only drops the reference and
     * does not recycle the bitmap.
     */
    private static final Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public static void putBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public static Bitmap getBitmap(String key) {
        return bitmaps.get(key);
    }

    public static void removeBitmap(String key) {
        bitmaps.remove(key);
    }
}
