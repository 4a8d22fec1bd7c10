/*
 * Subclasses supply the content size and drawContent; this class decides where and how opaque the
 * content appears at a play time. getShowMatrix starts from the keyframe in force at that time, or
 * from oriMatrix. Once touch points exist, it shifts that matrix by the offset from the content
 * centre under oriMatrix to the chosen point. draw and contains both use this matrix, so the hit
 * area matches what is shown. contains also leaves in touchType whether the handle or the body was
 * hit.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimelinePart;

/**
 * A sticker shown from startTime to endTime (project ms). Its place is a keyframe matrix
 * (StickerLocation) moved so that its centre follows the touch points recorded while playing.
 * Drawing is in display-box px (setCanvasWidth/setCanvasHeight).
 */
public abstract class VideoSticker extends TimelinePart {
    public enum TouchType { MOVE, ROTATE }

    private static final long ALPHA_ANIM_TIME = 300;

    private int canvasWidth;
    private int canvasHeight;
    private boolean showBorder;
    private boolean showAlphaAnim = true;
    private boolean changeLocation;
    private TouchType touchType = TouchType.MOVE;
    /**
     * Not copied when set. getShowMatrix copies before changing anything, and the touch shift
     * always measures the centre with this matrix, not with the keyframe's.
     */
    private Matrix oriMatrix = new Matrix();
    private final List<StickerLocation> locations = new ArrayList<>();
    private final List<TouchPoint> touchPoints = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static class TouchPoint {
        final float x;
        final float y;
        final long time;

        TouchPoint(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    /**
     * Paint's default FILL style is kept, so the handle circle is a solid white disc; the 3 px
     * width applies to the edge lines.
     */
    public VideoSticker() {
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3);
    }

    /** Content size in px, before the matrix. */
    public abstract int getWidth();

    public abstract int getHeight();

    protected abstract void drawContent(Canvas canvas, Matrix matrix, Paint paint, long time);

    public long getDuration() {
        return getEndTime() - getStartTime();
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setShowAlphaAnim(boolean showAlphaAnim) {
        this.showAlphaAnim = showAlphaAnim;
    }

    public boolean isChangeLocation() {
        return changeLocation;
    }

    public void setChangeLocation(boolean changeLocation) {
        this.changeLocation = changeLocation;
    }

    public TouchType getTouchType() {
        return touchType;
    }

    public void setOriMatrix(Matrix oriMatrix) {
        this.oriMatrix = oriMatrix;
    }

    public void addStickerLocat(StickerLocation location) {
        locations.add(location);
    }

    public void addTouchPoint(float x, float y, long time) {
        touchPoints.add(new TouchPoint(x, y, time));
    }

    /** The active keyframe with the latest time at or before time, else the first one. */
    public StickerLocation getPreviousStickerLocation(long time) {
        // Ties on time go to the later entry because of >=. With no active entry at or before
        // time, the first entry is used even if it is inactive; an empty list gives null.
        StickerLocation found = null;
        for (StickerLocation l : locations) {
            if (l.active && l.time <= time && (found == null || l.time >= found.time)) {
                found = l;
            }
        }
        if (found == null && !locations.isEmpty()) {
            found = locations.get(0);
        }
        return found;
    }

    public StickerLocation getLastStickerLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    public Matrix getShowMatrix(long time) {
        StickerLocation location = getPreviousStickerLocation(time);
        Matrix matrix = new Matrix(location == null ? oriMatrix : location.matrix);
        TouchPoint point = null;
        // Takes the last point in add order whose time is at or before the given time, else the
        // first point. With points at 100, 200 and 300, time 250 gives 200 and time 50 gives 100.
        for (TouchPoint p : touchPoints) {
            if (point == null || p.time <= time) {
                point = p;
            }
        }
        if (point != null) {
            float[] centre = {getWidth() / 2f, getHeight() / 2f};
            oriMatrix.mapPoints(centre);
            matrix.postTranslate(point.x - centre[0], point.y - centre[1]);
        }
        return matrix;
    }

    /** Hit test at the place the sticker has at time; a hit on the border's handle means ROTATE. */
    public boolean contains(float x, float y, long time) {
        Matrix matrix = getShowMatrix(time);
        float[] corner = {getWidth(), getHeight()};
        matrix.mapPoints(corner);
        // Tested only while the border shows. The handle sits at the mapped (width, height)
        // corner, where draw puts the circle, and the hit radius is twice the drawn one: a
        // 1080x1920 canvas gives 1920/40+4 = 52 px drawn and 104 px hit.
        if (showBorder && Math.hypot(x - corner[0], y - corner[1]) <= handleRadius() * 2) {
            touchType = TouchType.ROTATE;
            return true;
        }
        touchType = TouchType.MOVE;
        Matrix inverse = new Matrix();
        // A singular matrix, such as one scaled to zero, cannot be inverted and counts as a miss.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }

    private float handleRadius() {
        return Math.max(canvasWidth, canvasHeight) / 40f + 4;
    }

    public void draw(Canvas canvas, long time) {
        int alpha = 255;
        if (showAlphaAnim) {
            // Fades over the first and last 300 ms: start 1000 and time 1150 give fade 150 and
            // alpha 255*150/300 = 127; a time outside the range clamps to 0.
            long fade = Math.min(time - getStartTime(), getEndTime() - time);
            if (fade < ALPHA_ANIM_TIME) {
                alpha = (int) (255 * Math.max(0, fade) / ALPHA_ANIM_TIME);
            }
        }
        paint.setAlpha(alpha);
        Matrix matrix = getShowMatrix(time);
        drawContent(canvas, matrix, paint, time);
        if (showBorder) {
            float w = getWidth();
            float h = getHeight();
            float[] p = {0, 0, w, 0, w, h, 0, h};
            matrix.mapPoints(p);
            // Joins corner i to corner i+1, and % 8 wraps the fourth corner back to the first.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], borderPaint);
            }
            canvas.drawCircle(p[4], p[5], handleRadius(), borderPaint);
        }
    }

    public void release() {
    }
}
