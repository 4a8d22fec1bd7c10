/*
 * Frees the bitmap behind an ImageView once the view no longer shows it.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BitmapRecycleUtil {

    /**
     * Clears the view and recycles the bitmap it showed.
     */
    public static void recycleImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The view drops the drawable before the bitmap is recycled, so it never draws a recycled
        // bitmap.
        imageView.setImageDrawable(null);
        // A drawable that is not a BitmapDrawable is only cleared from the view; a bitmap that is
        // already recycled is left alone.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
