/*
 * Opens a frame sequence from a path in the constructor and, on each draw, paints the frame for
 * the elapsed time into the rectangle from getFrameRect(). Subclasses override that method to move
 * or scale the frame, or change the paint. release() frees the sequence, and after it nothing more
 * is drawn.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.rastermill.FrameSequenceHolder;

/**
 * Loops an animated image from the assets over the whole picture.
 */
public class GifFramePart extends FramePart {
    /**
     * Bitmap filtering smooths the frame when it is scaled into the box; subclasses may add a
     * colour filter.
     */
    protected final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private FrameSequenceHolder holder;

    public GifFramePart(int phoneWidth, Context context, String path, long startTime, long endTime,
                        int width, int height) {
        super(startTime, endTime, width, height);
        holder = FrameSequenceHolder.open(context.getResources(), path);
    }

    /** Where the frame goes at elapsed ms. */
    protected RectF getFrameRect(long elapsed) {
        return new RectF(0, 0, canvasWidth, canvasHeight);
    }

    @Override
    protected void drawFrame(Canvas canvas, long elapsed) {
        // The holder is null after release(), and then drawing is skipped.
        if (holder == null) {
            return;
        }
        Bitmap frame = holder.getFrame(elapsed);
        // Skips a missing or recycled bitmap, which drawBitmap would reject.
        if (frame != null && !frame.isRecycled()) {
            // A null source rectangle draws the whole bitmap scaled into the target.
            canvas.drawBitmap(frame, null, getFrameRect(elapsed), paint);
        }
    }

    @Override
    public void release() {
        if (holder != null) {
            holder.recycle();
            holder = null;
        }
    }
}
