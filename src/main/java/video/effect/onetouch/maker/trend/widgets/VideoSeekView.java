/*
 * Maps the project's duration onto the width between two paddings, draws the parts over that bar
 * and draws a white cursor at the play time. Touches split into drags, which seek on every move
 * through PlaySeekListener.onPlaySeek, and taps, which either select a part or seek once. The
 * selection is resolved lazily in getSeletDelPart, which both onDraw and notifyDelState call, and
 * each change of selection reports the delete button's visibility to the listener. setProgress
 * feeds the playback time in, except while a finger is down.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.core.TimelinePart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;

/**
 * Timeline of the project with a play cursor. Dragging seeks. When a part list is set, the parts
 * are drawn on the bar and a tap on one selects it for deletion.
 */
public class VideoSeekView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int padding;
    private int barHeight;
    private int cursorWidth;
    private int pinkColor;

    private VideoProject videoProject;
    private List<? extends TimelinePart> partList;
    /**
     * May go stale when the list changes; getSeletDelPart repairs it before use.
     */
    private TimelinePart selectPart;
    private PlaySeekListener seekListener;

    /**
     * Cursor time, in the same units as the project's duration and the parts' times.
     */
    private long playTime;
    /**
     * True from ACTION_DOWN to ACTION_UP; setProgress leaves the cursor alone meanwhile.
     */
    private boolean touchFlag;
    /**
     * downX and isMoved describe the current gesture only and are reset on each ACTION_DOWN.
     */
    private float downX;
    private boolean isMoved;

    public VideoSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and converted to pixels once.
        padding = ScreenInfoUtil.dip2px(context, 15);
        barHeight = ScreenInfoUtil.dip2px(context, 24);
        cursorWidth = ScreenInfoUtil.dip2px(context, 3);
        pinkColor = context.getResources().getColor(R.color.app_pink_color);
    }

    public void setData(VideoProject videoProject) {
        this.videoProject = videoProject;
        invalidate();
    }

    public void setSeekListener(PlaySeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Ignored during a touch, so playback does not move the cursor away from the finger.
     */
    public void setProgress(long time) {
        if (!touchFlag) {
            playTime = time;
            invalidate();
        }
    }

    /**
     * The last part of the list starts selected; null clears the list and the selection.
     */
    public void setPartList(List<? extends TimelinePart> partList) {
        this.partList = partList;
        selectPart = null;
        notifyDelState();
        invalidate();
    }

    /**
     * A selected part that has left the list (it was deleted) passes the selection to the last
     * part left, or to none.
     */
    public TimelinePart getSeletDelPart() {
        if (partList == null || partList.isEmpty()) {
            selectPart = null;
        } else if (selectPart == null || !partList.contains(selectPart)) {
            selectPart = partList.get(partList.size() - 1);
        }
        return selectPart;
    }

    /**
     * The button is VISIBLE only when getSeletDelPart resolves a part, so an empty or null list
     * hides it.
     */
    private void notifyDelState() {
        if (seekListener != null) {
            seekListener.onDelButtonState(getSeletDelPart() != null ? View.VISIBLE : View.GONE);
        }
    }

    private long getTotalTime() {
        return videoProject != null ? videoProject.getDuration() : 0;
    }

    /**
     * Example: padding 45, width 1080, duration 10000 and time 2500 give 45 + 0.25 × 990 = 292.5.
     * Times past the end are clamped to the right edge. A zero or negative duration puts every
     * time at the left padding.
     */
    private float timeToX(long time) {
        long totalTime = getTotalTime();
        if (totalTime <= 0) {
            return padding;
        }
        return padding + (float) ((double) Math.min(time, totalTime) / totalTime * (getWidth() - padding * 2));
    }

    /**
     * Inverse of timeToX, clamped to the bar. With the same sizes, x = 540 gives 495 / 990 = 0.5,
     * so 5000. An x left of the padding gives 0, and one past the right padding gives the full
     * duration.
     */
    private long xToTime(float x) {
        double part = (x - padding) / (double) (getWidth() - padding * 2);
        return Math.round(Math.max(0, Math.min(1, part)) * getTotalTime());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the bar vertically.
        float top = (getHeight() - barHeight) / 2f;
        paint.setColor(Color.parseColor("#666666"));
        canvas.drawRect(padding, top, getWidth() - padding, top + barHeight, paint);
        // Resolving here keeps the drawn selection equal to the one the delete button acts on.
        TimelinePart select = getSeletDelPart();
        if (partList != null) {
            for (TimelinePart part : partList) {
                // The selected part is solid pink; the others are the same pink at alpha 120.
                paint.setColor(part == select ? pinkColor : Color.argb(120, Color.red(pinkColor), Color.green(pinkColor), Color.blue(pinkColor)));
                canvas.drawRect(timeToX(part.getStartTime()), top, timeToX(part.getEndTime()), top + barHeight, paint);
            }
        }
        float cursorX = timeToX(playTime);
        paint.setColor(Color.WHITE);
        // The cursor spans the full view height, centred on its time.
        canvas.drawRect(cursorX - cursorWidth / 2f, 0, cursorX + cursorWidth / 2f, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchFlag = true;
            isMoved = false;
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A move counts as a drag only once the finger is more than two cursor widths from the
            // down point. After that every move seeks, even back inside that distance, because
            // isMoved stays true.
            if (isMoved || Math.abs(event.getX() - downX) > cursorWidth * 2) {
                isMoved = true;
                playTime = xToTime(event.getX());
                if (seekListener != null) {
                    seekListener.onPlaySeek(playTime);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchFlag = false;
            if (!isMoved) {
                // A tap selects the last drawn (topmost) part under it, or seeks when no part is
                // listed there.
                long time = xToTime(event.getX());
                TimelinePart tapPart = null;
                if (partList != null) {
                    for (TimelinePart part : partList) {
                        if (part.contains(time)) {
                            tapPart = part;
                        }
                    }
                }
                if (tapPart != null) {
                    selectPart = tapPart;
                    notifyDelState();
                } else {
                    playTime = time;
                    if (seekListener != null) {
                        seekListener.onPlaySeek(playTime);
                    }
                }
            }
        }
        // Every event redraws. Returning true keeps the move and up events of the gesture coming
        // to this view.
        invalidate();
        return true;
    }
}
