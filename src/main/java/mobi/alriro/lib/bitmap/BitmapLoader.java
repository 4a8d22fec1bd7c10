/*
 * Loads a bitmap by path, first trying the BitmapCache entry under that same string and otherwise
 * decoding the file at full size.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.cache.BitmapCache;

public class BitmapLoader {
    /**
     * The path is first looked up as a key of the shared store, then decoded as a file.
     */
    public static Bitmap load(String path) {
        Bitmap bitmap = BitmapCache.getBitmap(path);
        // A hit returns the stored instance itself; a miss decodes a new bitmap, or gives null
        // when the file cannot be decoded.
        return bitmap != null ? bitmap : BitmapFactory.decodeFile(path);
    }
}
