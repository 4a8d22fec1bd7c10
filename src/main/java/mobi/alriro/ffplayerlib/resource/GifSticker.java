/*
 * Draws one holder frame per call, chosen by the time since the sticker's start, using the matrix
 * and fading paint that VideoSticker passes in. Without a holder (no drawable given, or after
 * release) the size is 0 and drawing does nothing.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.rastermill.FrameSequenceHolder;

import pl.droidsonroids.gif.GifDrawable;

/**
 * An animated sticker that loops its frames over its time. The play time is first set back to
 * the start of its video frame, so that the preview and the saved video show the same frame.
 */
public class GifSticker extends VideoSticker {
    protected FrameSequenceHolder holder;
    private double frameInterval;

    public GifSticker(Context context, GifDrawable gifDrawable) {
        if (gifDrawable != null) {
            holder = new FrameSequenceHolder(gifDrawable);
        }
    }

    /** Length of one loop in ms. */
    public long getAnimDuration() {
        return holder == null ? 0 : holder.getDuration();
    }

    public void setFrameInterval(double frameInterval) {
        this.frameInterval = frameInterval;
    }

    @Override
    public int getWidth() {
        return holder == null ? 0 : holder.getWidth();
    }

    @Override
    public int getHeight() {
        return holder == null ? 0 : holder.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas, Matrix matrix, Paint paint, long time) {
        if (holder == null) {
            return;
        }
        // Times before the start clamp to 0, which gives the first frame.
        long animTime = Math.max(0, time - getStartTime());
        if (frameInterval > 0) {
            // Floors to whole intervals: frameInterval 40 and animTime 95 give floor(2.375) = 2,
            // so 80 ms; an interval of 0 or less leaves the time unsnapped.
            animTime = (long) (Math.floor(animTime / frameInterval) * frameInterval);
        }
        Bitmap frame = holder.getFrame(animTime);
        if (frame != null && !frame.isRecycled()) {
            canvas.drawBitmap(frame, matrix, paint);
        }
    }

    @Override
    public void release() {
        if (holder != null) {
            holder.recycle();
            // Cleared so that later draws and size calls take the null path.
            holder = null;
        }
    }
}
