/*
 * Draws the video stickers that are active at the current playback time and lets the user edit the
 * touched one: drag it, or scale and rotate it around its center. ACTION_DOWN hit-tests the active
 * stickers. For a bordered sticker it records the touch point and the StickerLocation in effect,
 * and later ACTION_MOVE events change that location's matrix. seletVideoSticker, nowSL and
 * touchPoint carry the gesture state across events. playTime moves the time forward, clears every
 * sticker's changed-location flag and redraws.
 */
package video.effect.onetouch.maker.trend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.StickerLocation;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sticker.util.Vector2D;

public class DrawStickerView extends View {

    /**
     * The sticker being edited. It is set on ACTION_DOWN and cleared when a sticker is added or
     * deleted.
     */
    private VideoSticker seletVideoSticker;

    //记录上一次触摸点位置
    private PointF touchPoint;
    /**
     * A step ratio for each move, not a running total. For example, if the center is 100 px from
     * the previous touch and 110 px from the new one, 1.1 is applied to the matrix on top of the
     * earlier steps.
     */
    private float mScaleFactor = 1.f;


    /**
     * The location whose matrix receives the drag, scale and rotate steps.
     */
    private StickerLocation nowSL;

    private long nowTime;
    private PointF mCenter;
    /**
     * Holds a copy of the sprite center taken when a rotate gesture starts. mCenter is recomputed
     * on every move.
     */
    private PointF sCenter;

    private List<VideoSticker> videoStickerList;

    private DrawStickerListener listener;

    public DrawStickerView(Context context) {
        super(context);
        iniView();
    }

    public DrawStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        videoStickerList = new ArrayList<>();
        touchPoint = new PointF();
        sCenter =new PointF();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouch fires on every press, even when nothing is hit.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null){
                listener.onTouch();
            }
            // Only stickers whose inclusive time window contains nowTime are hit-tested. A hit
            // without a border does not stop the loop, so a later overlapping sticker can replace
            // the selection.
            for (VideoSticker sticker : videoStickerList) {
                if (sticker.getStartTime() <= nowTime && nowTime <= sticker.getEndTime()) {
                    if (sticker.contains(event.getX(), event.getY(), nowTime)) {
                        seletVideoSticker = sticker;
                        if (seletVideoSticker.isShowBorder()) {
                            nowSL = sticker.getPreviousStickerLocation(nowTime);
                            StickerLocation lastSL = seletVideoSticker.getLastStickerLocation();
                            // While the location is untouched since the last playTime and is not
                            // the sticker's last location, its matrix is reset to the matrix now
                            // shown, so the edit starts from what is on screen.
                            if (!seletVideoSticker.isChangeLocation()){
                                if (lastSL != nowSL){
                                    nowSL.matrix = sticker.getShowMatrix(nowTime);
                                }
                            }

                            touchPoint.x = event.getX();
                            touchPoint.y = event.getY();
                            // Marking the sticker as changed stops a second press before the next
                            // playTime from resetting the matrix again.
                            seletVideoSticker.setChangeLocation(true);
                            if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE){
                                mCenter = getSpriteCenter();
                                if (mCenter != null && sCenter != null){
                                    sCenter.set(mCenter);
                                }
                            }
                            // Returning true for ACTION_DOWN is what makes Android deliver the
                            // following ACTION_MOVE events. A press that only selects an
                            // unbordered sticker falls through and returns false.
                            return true;
                        }
                        if (listener != null) {
                            listener.selectSticker(seletVideoSticker);
                            invalidate();
                        }
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The offsets are measured from the previous event, because touchPoint is updated at
            // the end of each move.
            float dx = event.getX() - touchPoint.x;
            float dy = event.getY() - touchPoint.y;
            if (seletVideoSticker != null && nowSL != null) {
                mCenter = getSpriteCenter();
                if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                    // s and d are the distances from the sprite center to the previous and current
                    // touch, so d / s scales the sticker by how far the finger moved outward or
                    // inward.
                    float s = distance(mCenter, touchPoint);
                    float d = distance(mCenter, new PointF(event.getX(), event.getY()));
                    mScaleFactor = d / s;

                    Vector2D centerN = new Vector2D(mCenter.x, mCenter.y);
                    Vector2D touchN = new Vector2D(touchPoint.x, touchPoint.y);
                    touchN.subtract(centerN);
                    Vector2D nowN = new Vector2D(event.getX(), event.getY());
                    nowN.subtract(centerN);
                    // Both vectors are taken relative to the sprite center. The angle between
                    // them, converted to degrees, becomes the rotation step.
                    double angle = nowN.getAngle(touchN);
                    angle = Math.toDegrees(angle);
                    // Both the scale and the rotation pivot on the sprite center, so the center
                    // stays in place while the corners move.
                    nowSL.matrix.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                    nowSL.matrix.postRotate((float) angle, mCenter.x, mCenter.y);

                }else {
                    // Any touch type other than ROTATE drags the sticker by the step offset.
                    nowSL.matrix.postTranslate(dx, dy);
                }

            }
            // The touch point is updated even when nothing is selected, so the next step's offset
            // stays relative to the latest event.
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            invalidate();
            return true;
        }

        // ACTION_UP, other actions and presses that miss every bordered sticker all return false.
        return false;
    }


    /**
     * Maps the center of the sticker's untransformed rectangle through the current location
     * matrix. For example, a 200×100 sticker with a translation of (30,40) gives (100,50) →
     * (130,90). Returns null when no sticker or location is selected.
     */
    private PointF getSpriteCenter(){
        if (nowSL != null  && seletVideoSticker != null){
            RectF src = new RectF(0, 0, seletVideoSticker.getWidth(), seletVideoSticker.getHeight());
            Matrix matrix = nowSL.matrix;
            float[] f = new float[2];
            f[0] = src.centerX();
            f[1] = src.centerY();
            matrix.mapPoints(f);

            return new PointF(f[0], f[1]);
        }

        return null;
    }

    /**
     * Plain Euclidean distance between the two points.
     */
    private float distance(PointF a, PointF b) {
        return (float) Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y));

    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (VideoSticker s : videoStickerList) {
            // Uses the same inclusive time window as hit-testing, so only visible stickers can be
            // touched.
            if (s.getStartTime() <= nowTime && nowTime <= s.getEndTime()) {
                s.draw(canvas,nowTime);
            }
        }
    }

    /**
     * Clearing the flags means the first press after a time change starts again from the matrix
     * shown at the new time.
     */
    public void playTime(long nowTime) {
        this.nowTime = nowTime;
        for (VideoSticker s : videoStickerList){
            s.setChangeLocation(false);
        }
        invalidate();
    }

    /**
     * Adding or deleting a sticker drops the current selection, so a stale reference is never
     * edited.
     */
    public void addVideoSticker(VideoSticker videoSticker){
        videoStickerList.add(videoSticker);
        seletVideoSticker = null;
        invalidate();
    }
    public void delVideoSticker(VideoSticker videoSticker){
        videoStickerList.remove(videoSticker);
        // The deleted sticker is released here, so callers must not use it afterwards.
        videoSticker.release();
        seletVideoSticker = null;
        invalidate();
    }


    public List<VideoSticker> getVideoStickerList() {
        return videoStickerList;
    }

    /**
     * Replaces the list reference itself, so later adds and deletes change the caller's list.
     */
    public void setVideoStickerList(List<VideoSticker> videoStickerList) {
        this.videoStickerList = videoStickerList;
    }

    public void setListener(DrawStickerListener listener) {
        this.listener = listener;
    }

    /**
     * onTouch reports every press. selectSticker reports a hit on a sticker that shows no border.
     */
    public interface DrawStickerListener {
        void onTouch();
        void selectSticker(VideoSticker s);
        void changeLocation();
    }

}
