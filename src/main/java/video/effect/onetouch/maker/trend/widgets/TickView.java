/*
 * Draws a time ruler: short ticks at a fixed spacing, a long tick every fourth, and an "mm:ss"
 * label at each long tick scaled against totalTime. The view does not measure its own width.
 * Callers must give it setViewWidth and setTotalTime and then have it redrawn, because neither
 * setter calls invalidate.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TickView extends View {
    /**
     * The width used to lay out ticks, supplied by the caller rather than taken from the view's
     * measured size.
     */
    private int viewWidth;
    private int tickWidth = 30;
    private int smallTick = 3;
    private int bigTick = 10;
    private int strokeWidth = 1;

    private int textSize = 9;
    private int textBase = 8;
    private int textOutWidth = 36;
    private int textOffset = 3;

    private Paint paint;

    private long totalTime;
    private SimpleDateFormat formatter;
    private Paint textPaint;

    public TickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Each size starts as an unscaled number and is passed through dip2px here. setTickWidth
        // skips this step and stores its argument as given.
        tickWidth = ScreenInfoUtil.dip2px(getContext(), tickWidth);
        smallTick = ScreenInfoUtil.dip2px(getContext(), smallTick);
        bigTick = ScreenInfoUtil.dip2px(getContext(), bigTick);
        strokeWidth = ScreenInfoUtil.dip2px(getContext(), strokeWidth);
        textSize = ScreenInfoUtil.dip2px(getContext(), textSize);
        textBase = ScreenInfoUtil.dip2px(getContext(), textBase);
        textOutWidth = ScreenInfoUtil.dip2px(getContext(), textOutWidth);
        textOffset = ScreenInfoUtil.dip2px(getContext(), textOffset);

        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        // With the zone fixed at GMT, a millisecond count is formatted as elapsed minutes and
        // seconds, with no local offset added.
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#979797"));
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tick count: with viewWidth 600 and tickWidth 30, size is 20, so ticks are drawn at i = 0
        // to 20 and the long ones at 0, 4, 8, 12, 16 and 20.
        int size = viewWidth / tickWidth;
        for (int i = 0; i <= size; i++) {
            int point = i * tickWidth;
            if (i % 4 == 0) {
                canvas.drawLine(point, 0, point, bigTick, paint);
            } else {
                canvas.drawLine(point, 0, point, smallTick, paint);
            }
        }
        for (int i = 0; i <= size; i = i + 4) {
            int point = i * tickWidth + textOffset;
            // Each label's time is in proportion to its tick index. With totalTime 20000 ms and
            // size 20, i = 4 gives 4000 ms, shown as "00:04s". Labels are shifted right by
            // textOffset from their tick.
            long time = (long) ((float) totalTime * i / size);

            canvas.drawText(formatter.format(time) + "s", point, textBase, textPaint);
        }
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * The label width after dp scaling, for callers that need room for text running past the last
     * tick.
     */
    public int getTextOutWidth() {
        return textOutWidth;
    }

    public void setTickWidth(int tickWidth) {
        this.tickWidth = tickWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

}
