/*
 * Declares only a listener for cropping several bitmaps: a start notice, success with the bitmap
 * list, or failure.
 */
package mobi.alriro.lib.bitmap.multi;

import android.graphics.Bitmap;

import java.util.List;

public class AsyncMultiBitmapCrop {

    public interface OnMultiBitmapCropListener {
        void onMultiBitmapCropSuccess(List<Bitmap> bitmaps);

        void onMultiBitmapCropFail();

        void onMultiBitmapCropStart();
    }
}
