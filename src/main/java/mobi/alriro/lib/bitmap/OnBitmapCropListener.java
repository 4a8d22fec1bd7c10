/*
 * Receives AsyncBitmapCrop's result on the main thread: the bitmap, or null.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;

public interface OnBitmapCropListener {
    void onBitmapCropFinish(Bitmap bitmap);
}
