/*
 * Draws a horizontal slider with 101 snap positions, 11 tick marks and a rounded handle, and
 * reports the chosen index to a listener. A drag snaps the touch x to the nearest position and
 * animates the handle there with a cubic ease-out. The animation runs through posts to one Handler
 * and adds step sizes to handleMove. While an animation is running, isScrollBy blocks new snaps.
 * onChanged is posted on every move and on release with nowPosition, the last position committed.
 * setNowPosition places the handle directly, without animating.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.easing.Cubic;
import it.sephiroth.android.library.easing.Easing;

import video.effect.onetouch.maker.trend.R;

public class TimeSeekBar extends View {
    private Handler mHandler = new Handler();
    private Easing mEasing = new Cubic();
    /**
     * True from the start of scrollBy until its last frame. Snaps that arrive in that time are
     * ignored.
     */
    private boolean isScrollBy;
    private boolean isTouch;
    private onSeekBarListener listener;
    private int position;
    /**
     * The committed snap index, in the range 0 to lineSum - 1. It is what the listener receives,
     * and position is only the value being worked out for the current move.
     */
    private int nowPosition;
    private PointF pointStart;
    private PointF pointEnd;
    private RectF handleRect;

    private int lineSum = 101;
    private int handleWidth = 3;
    private int handleHeight = 30;
    private int tickMarkHeight = 15;
    private int tickMarkWidth = 1;
    private int barWidth = 2;
    private int barMaxHeight = 40;

    private Paint paint = new Paint();
    private Paint handlePaint = new Paint();

    /**
     * The handle's x in bar coordinates, where 0 is the left end of the bar after the padding
     * shift.
     */
    private int handleMove = 0;
    private int padding = 30;
    private int slideOffset;

    public TimeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    public TimeSeekBar(Context context) {
        this(context, null);
    }

    public TimeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void iniView() {
        handleWidth = mobi.alriro.lib.sysutillib.ScreenInfoUtil.dip2px(getContext(), handleWidth);
        handleHeight = mobi.alriro.lib.sysutillib.ScreenInfoUtil.dip2px(getContext(), handleHeight);
        tickMarkHeight = mobi.alriro.lib.sysutillib.ScreenInfoUtil.dip2px(getContext(), tickMarkHeight);
        tickMarkWidth = mobi.alriro.lib.sysutillib.ScreenInfoUtil.dip2px(getContext(), tickMarkWidth);
        barWidth = mobi.alriro.lib.sysutillib.ScreenInfoUtil.dip2px(getContext(), barWidth);
        barMaxHeight = mobi.alriro.lib.sysutillib.ScreenInfoUtil.dip2px(getContext(), barMaxHeight);
        padding = mobi.alriro.lib.sysutillib.ScreenInfoUtil.dip2px(getContext(), padding);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#666666"));

        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(getContext().getResources().getColor(R.color.app_pink_color));

        pointStart = new PointF();
        pointEnd = new PointF();
        handleRect = new RectF();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifts the canvas by the left padding so that every x below is measured from the bar's
        // start.
        canvas.translate(padding, 0);
        pointStart.x = 0;
        pointStart.y = barMaxHeight / 2f;
        pointEnd.x = getBarWidth();
        pointEnd.y = barMaxHeight / 2f;
        paint.setStrokeWidth(barWidth);
        canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);

        paint.setStrokeWidth(tickMarkWidth);
        // Eleven marks split the bar into tenths. With a bar width of 1000, they fall at 0, 100,
        // ..., 1000.
        for (int i = 0; i < 11; i++) {
            float start = getBarWidth() / 10f * i;
            pointStart.y = (barMaxHeight - tickMarkHeight) / 2f;
            pointEnd.y = pointStart.y + tickMarkHeight;
            pointStart.x = start;
            pointEnd.x = start;

            canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);

        }

        handleRect.set(handleMove - handleWidth / 2f, (barMaxHeight - handleHeight) / 2f,
                handleMove + handleWidth / 2f, (barMaxHeight - handleHeight) / 2f + handleHeight);
        canvas.drawRoundRect(handleRect, handleWidth / 2f, handleWidth / 2f, handlePaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN sets isTouch so that true is returned and the later move and up events come
        // here. On up it is reset and the final position is posted.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouch = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isTouch = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TimeSeekBar.this.listener != null) {
                        TimeSeekBar.this.listener.onChanged(nowPosition);
                    }
                }
            });

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Converts the touch x to bar coordinates. A negative offset leaves position 0 and j
            // 0, and an offset past the end clamps to the last position.
            slideOffset = Math.round(event.getX() - padding);
            float j = 0f;
            position = 0;
            if (slideOffset >= 0) {
                if (slideOffset <= getBarWidth()) {
                    // snap to the nearest of the lineSum positions
                    while (position < lineSum) {
                        float point = (float) getBarWidth() / (lineSum - 1) * position;
                        float offset = (float) getBarWidth() / (lineSum - 1) / 2f;
                        if (Math.abs(slideOffset - point) <= offset) {
                            j = point;
                            break;
                        }
                        position++;
                    }
                } else {
                    position = lineSum - 1;
                    j = getBarWidth();
                }

            }


            // A new position is committed and animated only when it differs and no animation is
            // running. A move that comes in during an animation does not update nowPosition.
            if (!isScrollBy && position != nowPosition) {
                nowPosition = position;
                scrollBy(j - handleMove, 0, 80, Math.round(j));
            }

            // Posted on every move, even when the position did not change, so the listener can get
            // the same index many times.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TimeSeekBar.this.listener != null) {
                        TimeSeekBar.this.listener.onChanged(nowPosition);
                    }
                }
            });
        }
        return isTouch;

    }

    /**
     * Places the handle with no animation. The x comes from the current width, so with a bar width
     * of 1000, position 50 gives 500; before layout the width is not yet known.
     */
    public void setNowPosition(int position) {
        nowPosition = position;
        handleMove = Math.round(getBarWidth() / (lineSum - 1f) * position);
        invalidate();
    }

    /**
     * Moves the handle by x over durationMs. Each frame works out the eased total and applies only
     * the change since the last frame, then posts itself again until the time runs out.
     */
    protected void scrollBy(float x, float y, double durationMs, int move) {
        final double dx = x;
        final double dy = y;
        final double duration = durationMs;
        final long startTime = System.currentTimeMillis();
        isScrollBy = true;
        mHandler.post(new Runnable() {
            double old_x = 0;
            double old_y = 0;

            @Override
            public void run() {
                final long now = System.currentTimeMillis();
                // Clamping to the duration means the last frame computes the full distance
                // exactly.
                final double currentMs = Math.min(duration, now - startTime);
                final double x = mEasing.easeOut(currentMs, 0, dx, duration);
                final double y = mEasing.easeOut(currentMs, 0, dy, duration);
                panBy(x - old_x, y - old_y);
                old_x = x;
                old_y = y;
                if (currentMs < duration) {
                    mHandler.post(this);
                } else {
                    isScrollBy = false;
                    // handleMove is an int, so each += in panBy truncates the fraction. Setting it
                    // to the target here removes the drift that builds up.
                    handleMove = move;
                    invalidate();
                }
            }
        });
    }

    private void panBy(double dx, double dy) {
        handleMove += dx;
        invalidate();
    }

    /**
     * The track length between the left and right padding, taken from the current view width.
     */
    private int getBarWidth() {
        return getWidth() - padding * 2;
    }

    public void setListener(onSeekBarListener listener) {
        this.listener = listener;
    }

    public interface onSeekBarListener {
        void onChanged(int position);
    }

}
