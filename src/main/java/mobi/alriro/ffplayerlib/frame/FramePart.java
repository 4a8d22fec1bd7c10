/*
 * Base for timed overlays. draw() checks the play time against the part's span and gives
 * subclasses the time since the part began, so each subclass only maps elapsed ms to drawing at
 * its own canvas size.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

import mobi.alriro.ffplayerlib.core.TimelinePart;

/**
 * An overlay drawn over the picture while the play time is inside the part, in the px of the
 * display box it was made for (getCanvasWidth x getCanvasHeight).
 */
public abstract class FramePart extends TimelinePart {
    protected final int canvasWidth;
    protected final int canvasHeight;

    protected FramePart(long startTime, long endTime, int canvasWidth, int canvasHeight) {
        super(startTime, endTime);
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    /** Draws the overlay for time (project ms); nothing outside the part. */
    public void draw(Canvas canvas, long time) {
        // contains() comes from TimelinePart; outside the span nothing is drawn and drawFrame() is
        // not called.
        if (contains(time)) {
            drawFrame(canvas, time - getStartTime());
        }
    }

    /** elapsed: ms since the part's start. */
    protected abstract void drawFrame(Canvas canvas, long elapsed);

    /**
     * Does nothing by default; subclasses that have something to free, such as GifFramePart,
     * override it.
     */
    public void release() {
    }
}
