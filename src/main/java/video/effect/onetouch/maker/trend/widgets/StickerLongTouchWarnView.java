/*
 * Dims the whole view, draws a white dot at its centre with a ring that grows and fades around it,
 * and two lines of hint text below. The constructor starts a runnable that keeps repainting until
 * release removes it.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * One-time overlay telling that a sticker follows the finger when it is held and dragged while
 * the video plays. A pulsing ring marks the touch point until release().
 */
public class StickerLongTouchWarnView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float pulse;

    private Runnable pulseRunnable = new Runnable() {
        @Override
        public void run() {
            // Steps 0.05 every 40 ms, so one pulse takes 20 frames, about 0.8 s, before wrapping
            // back to 0.
            pulse = (pulse + 0.05f) % 1f;
            invalidate();
            postDelayed(this, 40);
        }
    };

    public StickerLongTouchWarnView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ScreenInfoUtil.dip2px(context, 16));
        post(pulseRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(153, 0, 0, 0));
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = ScreenInfoUtil.dip2px(getContext(), 30);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 8);
        // At pulse 0 the ring is opaque at the base radius; at 0.5 its alpha is 128 and its radius
        // 1.5 times the base.
        paint.setColor(Color.argb(Math.round(255 * (1 - pulse)), 255, 255, 255));
        canvas.drawCircle(cx, cy, radius * (1 + pulse), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius / 2, paint);
        canvas.drawText("Hold a sticker and drag it while playing", cx, cy + radius * 3, paint);
        canvas.drawText("to make it follow your finger", cx, cy + radius * 3 + paint.getTextSize() * 1.5f, paint);
    }

    /**
     * The runnable never stops on its own, so the owner has to call this when the overlay goes
     * away.
     */
    public void release() {
        removeCallbacks(pulseRunnable);
    }
}
