/*
 * Draws a grey full ring, a pink arc sweeping clockwise from the top in proportion to progress out
 * of 1000, and, while running, a short arc moved by a runnable that reposts itself. start resets
 * and spins, setProgress fills, stop ends the spin and shows the ring full.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import video.effect.onetouch.maker.trend.R;

/**
 * Ring that fills with the save progress (0..1000) and spins its head while saving.
 */
public class SaveProgressWidget extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF ringRect = new RectF();
    private int progress;
    private float rotate;
    private boolean isRunning;

    private Runnable spin = new Runnable() {
        @Override
        public void run() {
            // 6 degrees per 30 ms frame gives one turn in 60 frames, about 1.8 s; the modulo keeps
            // the angle below 360.
            rotate = (rotate + 6) % 360;
            invalidate();
            if (isRunning) {
                postDelayed(this, 30);
            }
        }
    };

    public SaveProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        progress = 0;
        isRunning = true;
        // Dropping a pending spin first keeps repeated start calls from queuing two runnables that
        // would double the speed.
        removeCallbacks(spin);
        post(spin);
    }

    public void stop() {
        isRunning = false;
        removeCallbacks(spin);
        progress = 1000;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side and the rect is inset by one stroke; a 120
        // px view gets a 10 px stroke and a 10..110 rect.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        ringRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(ringRect, 0, 360, false, paint);
        paint.setColor(getContext().getResources().getColor(R.color.app_pink_color));
        // Sweep is progress scaled to 360, e.g. 250 sweeps 90 degrees, from the top round to the
        // right.
        canvas.drawArc(ringRect, -90, 360f * progress / 1000, false, paint);
        if (isRunning) {
            canvas.drawArc(ringRect, rotate, 20, false, paint);
        }
    }
}
