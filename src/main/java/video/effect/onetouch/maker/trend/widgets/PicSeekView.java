/*
 * A seek strip whose cursor view sits at playTime/totalTime of the screen width and is moved by
 * changing its left margin. A drag that starts near the cursor moves it by the finger's travel. A
 * touch elsewhere makes the cursor jump to the finger on move or release. Every accepted change is
 * reported to the PlaySeekListener. While a touch is in progress, setProgress from playback is
 * ignored, and setTotalTime must be called before progress or touches are handled.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;

public class PicSeekView extends FrameLayout {

    private View cursor;
    /**
     * These three are dp values until iniView replaces them with pixels.
     */
    private int padding = 5;
    private int cursorWidth = 16;
    private int cursorHeight = 40;

    private RectF cursorRect;//游标区域
    private RectF cursorTouchRect;//游标可触摸区域
    boolean touchFlag = false;
    boolean isContain = false;//是否触摸到游标
    private float touchX;//按下时的位置
    private int viewWidth;

    private long playTime;
    private long totalTime;

    private PlaySeekListener seekListener;

    public PicSeekView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public PicSeekView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView(){
        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_pic_seek, this, true);
        cursor = findViewById(R.id.cursor);
        padding = ScreenInfoUtil.dip2px(getContext(), padding);
        cursorWidth = ScreenInfoUtil.dip2px(getContext(), cursorWidth);
        cursorHeight = ScreenInfoUtil.dip2px(getContext(), cursorHeight);

        cursorRect = new RectF();
        cursorTouchRect = new RectF();
    }

    public void setProgress(long time){
        // Ignoring playback updates during a touch keeps the cursor from jumping away under the
        // finger.
        if(!touchFlag) {
            playTime = time;
            updateCursor();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //以下是处理滑动变化
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area extends 30dp past each side of the cursor horizontally, while the
            // vertical range stays the cursor's height.
            int touchRange = ScreenInfoUtil.dip2px(getContext(), 30);

            cursorTouchRect.set(cursorRect);
            cursorTouchRect.left = cursorTouchRect.left - touchRange;
            cursorTouchRect.right = cursorTouchRect.right + touchRange;

            if (cursorTouchRect.contains(event.getX(), event.getY())) {
                isContain = true;
                touchFlag = true;
                touchX = event.getX();
            } else {
                touchFlag = true;
                // Here touchX is the cursor's position rather than the finger's, so the next move
                // adds the gap from cursor to finger. With width 1000, total 10000 and play 2000,
                // touchX is 200; a move to 500 adds 3000, so playTime becomes 5000.
                touchX = (float) (playTime / (double)totalTime) * viewWidth;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchFlag = true;
            double time = ((event.getX() - touchX) / viewWidth) * totalTime;
            // The change is applied only while the result stays in [0, totalTime). When it is
            // refused, touchX is kept, so the next move measures from the last accepted spot.
            if(0<=playTime+time && playTime+time < totalTime) {
                playTime += time;
                touchX = event.getX();
                if(seekListener != null)
                    seekListener.onPlaySeek(playTime);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only touches that started off the cursor apply a final jump on release; a cursor
            // drag has already been applied during the moves.
            if (!isContain) {
                double time = ((event.getX() - touchX) / viewWidth) * totalTime;
                if(0<=playTime+time && playTime+time < totalTime) {
                    playTime += time;
                    touchX = event.getX();
                    if(seekListener != null)
                        seekListener.onPlaySeek(playTime);
                }
            }
            touchFlag = false;
            if(isContain) {
                isContain = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchFlag = false;
            isContain = false;
        }
        updateCursor();
        // The method returns true during down and move, so the view keeps receiving the gesture,
        // and false after up or cancel.
        return touchFlag;
    }

    public void updateCursor(){
        // The width used is the screen's, not this view's, so positions match only when the view
        // spans the full screen.
        viewWidth = ScreenInfoUtil.getScreenWidth(getContext());
        float cursorX = (float)(playTime / (double)totalTime) * viewWidth;
        // The cursor is centered on cursorX, and its left edge becomes the margin. With cursorX =
        // 500 and a 32px cursor, leftMargin is 484.
        cursorRect.set(cursorX - (cursorWidth/2), 0, cursorX + (cursorWidth / 2), cursorHeight);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)cursor.getLayoutParams();
        layoutParams.leftMargin = Math.round(cursorRect.left);
        cursor.setLayoutParams(layoutParams);
    }

    public void setSeekListener(PlaySeekListener playSeekListener) {
        this.seekListener = playSeekListener;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
