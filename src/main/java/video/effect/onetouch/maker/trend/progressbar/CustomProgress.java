/*
 * Draws a ring whose filled share follows the last value given to setmProgress. Each set triggers
 * a redraw.
 */
package video.effect.onetouch.maker.trend.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download ring: a grey circle with the done part, 0..100, drawn clockwise from the top.
 */
public class CustomProgress extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int mProgress;

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setmProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, and the oval is inset by that much so the
        // stroke, which is centred on the oval's edge, stays inside the view. For example, a 100
        // px view gives a 10 px stroke on an oval from 10 to 90.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.parseColor("#FF00CA"));
        // Each percent is 3.6 degrees, so 25 sweeps a quarter and 100 closes the ring.
        canvas.drawArc(oval, -90, mProgress * 3.6f, false, paint);
    }
}
