/*
 * Converts times to x through timeToX, which needs setViewWidth and setTotalTime before the window
 * makes sense. onDraw dims outside the window, draws handles and edges, and clamps a white play
 * line into it. A drag moves the grabbed handle, keeps the minimum gap, and reports the new time
 * to TrimControlListener.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;

/**
 * Two handles over the thumbnail strip that set the start and end of the trim window, plus the
 * play position. Times are ms within the visible window of totalTime, which spans viewWidth px.
 */
public class TrimVideoControlView extends View {
    private static final long MIN_SELECT_TIME = 1000;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewWidth;
    private long totalTime;
    private long startTime;
    private long endTime;
    private long playTime;
    private int handleWidth;
    private int touchHandle;//0 none, 1 start, 2 end
    private TrimControlListener listener;

    public TrimVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = ScreenInfoUtil.dip2px(context, 12);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setTotalTime gives a positive length.
        if (totalTime <= 0) {
            return;
        }
        float startX = timeToX(startTime);
        float endX = timeToX(endTime);
        int h = getHeight();
        paint.setColor(Color.argb(150, 0, 0, 0));
        canvas.drawRect(0, 0, startX, h, paint);
        canvas.drawRect(endX, 0, getWidth(), h, paint);
        paint.setColor(getContext().getResources().getColor(R.color.app_pink_color));
        // Handles sit outside the window, the start one left of startX and the end one right of
        // endX.
        canvas.drawRect(startX - handleWidth, 0, startX, h, paint);
        canvas.drawRect(endX, 0, endX + handleWidth, h, paint);
        paint.setStrokeWidth(handleWidth / 4f);
        canvas.drawLine(startX, 0, endX, 0, paint);
        canvas.drawLine(startX, h, endX, h, paint);
        // A play time outside the window is drawn at the nearer edge.
        float playX = Math.max(startX, Math.min(endX, timeToX(playTime)));
        paint.setColor(Color.WHITE);
        canvas.drawLine(playX, 0, playX, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The handle nearer to the touch is taken, if it is within three handle widths.
            float toStart = Math.abs(x - (timeToX(startTime) - handleWidth / 2f));
            float toEnd = Math.abs(x - (timeToX(endTime) + handleWidth / 2f));
            touchHandle = 0;
            if (Math.min(toStart, toEnd) < handleWidth * 3) {
                // Ties go to the start handle; with handleWidth 36 px a touch within 108 px of a
                // handle's centre grabs it.
                touchHandle = toStart <= toEnd ? 1 : 2;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && totalTime > 0 && viewWidth > 0) {
            // x 300 of a 600 px width over 10000 ms gives 5000 ms; x is not clamped here, so the
            // bounds below keep the result in range.
            long time = Math.round((double) x / viewWidth * totalTime);
            // For clips shorter than a second the gap shrinks to the whole length.
            long minGap = Math.min(MIN_SELECT_TIME, totalTime);
            if (touchHandle == 1) {
                // With endTime 5000 and a 1000 gap, a drag to 4500 stops at 4000, and a drag left
                // of 0 stops at 0.
                startTime = Math.max(0, Math.min(time, endTime - minGap));
                if (listener != null) {
                    listener.onChangeStart(startTime);
                }
            } else if (touchHandle == 2) {
                // With startTime 2000, a drag to 2500 gives 3000, and a drag past the end gives
                // totalTime.
                endTime = Math.min(totalTime, Math.max(time, startTime + minGap));
                if (listener != null) {
                    listener.onChangeEnd(endTime);
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchHandle = 0;
        }
        // Consuming every event keeps MOVE and UP coming to this view for the gesture.
        return true;
    }

    private float timeToX(long time) {
        if (totalTime <= 0) {
            return 0;
        }
        return (float) ((double) time / totalTime * viewWidth);
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        invalidate();
    }

    /**
     * The pixel width that totalTime spans; MOVE is ignored while it is 0.
     */
    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        invalidate();
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        invalidate();
    }

    public void setListener(TrimControlListener listener) {
        this.listener = listener;
    }

    public interface TrimControlListener {
        void onChangeStart(long currentTime);

        void onChangeEnd(long currentTime);
    }
}
