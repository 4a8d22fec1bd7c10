/*
 * Strokes a rounded rectangle inside the box edge and fades its alpha up and down with time.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A pink mother's-day border around the picture that glows in and out.
 */
public class MOMFramePart extends FramePart {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF border;

    public MOMFramePart(int phoneWidth, Context context, long startTime, long endTime, int width, int height) {
        super(startTime, endTime, width, height);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffff7eb3);
        // The inset is a fortieth of the short side and the stroke is twice as wide, so the
        // stroke, centred on the rectangle, reaches the box edge. A short side of 720 gives an
        // inset of 18 and a stroke of 36.
        float inset = Math.min(width, height) / 40f;
        paint.setStrokeWidth(inset * 2);
        border = new RectF(inset, inset, width - inset, height - inset);
    }

    @Override
    protected void drawFrame(Canvas canvas, long elapsed) {
        // Alpha swings from 65 to 255 with a 1400 ms period; at 350 ms it is 255.
        paint.setAlpha((int) (160 + 95 * Math.sin(elapsed * Math.PI / 700)));
        // The corner radius equals the stroke width.
        canvas.drawRoundRect(border, paint.getStrokeWidth(), paint.getStrokeWidth(), paint);
    }
}
