/*
 * Small bitmap helpers: decoding from resources and assets, rounding corners, smooth scaling as
 * used by AsyncBitmapCrop, and the centred fit rectangle that ImageRenderer draws into.
 */
package mobi.alriro.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.InputStream;

public class BitmapUtil {

    public static Bitmap getImageFromRes(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public static Bitmap getImageFromAsset(Resources res, String path) {
        // Sample size 1 decodes the asset at full size.
        return getImageFromAsset(res, path, 1);
    }

    /**
     * Decodes an asset, reduced by sampleSize (2 gives half the width and height). Null when it
     * cannot be read.
     */
    public static Bitmap getImageFromAsset(Resources res, String path, int sampleSize) {
        try {
            InputStream in = res.getAssets().open(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory works in powers of two here; e.g. 4 gives a quarter of each side.
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A copy of the bitmap with its corners rounded by radius px.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The anti-aliased rounded rectangle is drawn first, as a mask.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the picture's pixels only where the mask was painted, so the mask must be
        // drawn before the picture for the corners to be cut.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // The last argument turns on filtering, which smooths the result when shrinking or
        // enlarging.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Where a w x h picture goes when fitted inside a boxWidth x boxHeight box, centred.
     */
    public static RectF fitCenter(float w, float h, int boxWidth, int boxHeight) {
        // The smaller of the two ratios is taken so that the whole picture fits. E.g. 200 x 100 in
        // a 400 x 400 box: s = min(2, 4) = 2, so it becomes 400 x 200 and sits at (0, 100, 400,
        // 300).
        float s = Math.min(boxWidth / w, boxHeight / h);
        return new RectF((boxWidth - w * s) / 2, (boxHeight - h * s) / 2, (boxWidth + w * s) / 2, (boxHeight + h * s) / 2);
    }
}
