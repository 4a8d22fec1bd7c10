/*
 * Wraps one bitmap as a sticker: its size is the bitmap's size, drawing maps it through the matrix
 * passed in, and release() recycles it.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A still image sticker.
 */
public class BitmapSticker extends VideoSticker {
    private Bitmap stickerBmp;

    public BitmapSticker(Context context) {
    }

    public void setStickerBmp(Bitmap stickerBmp) {
        this.stickerBmp = stickerBmp;
    }

    @Override
    public int getWidth() {
        // Reports 0 x 0 before a bitmap is set or after release().
        return stickerBmp == null ? 0 : stickerBmp.getWidth();
    }

    @Override
    public int getHeight() {
        return stickerBmp == null ? 0 : stickerBmp.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas, Matrix matrix, Paint paint, long time) {
        // Nothing is drawn when the bitmap is unset, released or recycled elsewhere.
        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            canvas.drawBitmap(stickerBmp, matrix, paint);
        }
    }

    @Override
    public void release() {
        if (stickerBmp != null) {
            // Recycles the bitmap it was given, so callers must not draw that bitmap after
            // release().
            stickerBmp.recycle();
            stickerBmp = null;
        }
    }
}
