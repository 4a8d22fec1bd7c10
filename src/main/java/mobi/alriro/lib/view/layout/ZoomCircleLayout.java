/*
 * Clips its children's drawing to a circle when clip mode is on, and draws them normally
 * otherwise. Each setter stores its value and invalidates. dispatchDraw rebuilds the circle from
 * the current centre and radius on every frame, so stepping the radius animates the reveal. Only
 * drawing is clipped; touch handling is inherited unchanged.
 */
package mobi.alriro.lib.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows its children inside a circle around a centre; growing the radius reveals them.
 */
public class ZoomCircleLayout extends FrameLayout {
    /**
     * Reused across frames instead of allocating a new Path on every draw.
     */
    private final Path clipPath = new Path();
    /**
     * Off by default, so the layout draws like a plain FrameLayout until clipping is enabled.
     */
    private boolean clipOutLines;
    /**
     * Centre and radius are in this view's own pixels and start at 0; enabling the clip before
     * setting a radius gives an empty circle that hides every child.
     */
    private int centerX;
    private int centerY;
    private int clipRadius;

    public ZoomCircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
        invalidate();
    }

    /**
     * Sets the circle's centre.
     */
    public void setClipCenter(int cx, int cy) {
        centerX = cx;
        centerY = cy;
        invalidate();
    }

    public void setClipRadius(int radius) {
        clipRadius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!clipOutLines) {
            super.dispatchDraw(canvas);
            return;
        }
        // save and restoreToCount keep the clip from leaking into whatever the parent draws after
        // this view.
        int save = canvas.save();
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, clipRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
