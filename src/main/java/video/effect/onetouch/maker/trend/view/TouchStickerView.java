/*
 * Turns touches into edits of the project's sticker key locations and draws the stickers over the
 * video. VideoPlayView passes every play time to playTime, which sets what is drawn and, while
 * recording, appends key locations. A gesture runs DOWN, MOVE, UP. On DOWN it posts a delayed
 * runnable that switches to recording and asks the listener to play; UP then asks for a pause and
 * a sticker time update.
 */
package video.effect.onetouch.maker.trend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.StickerLocation;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sticker.util.Vector2D;

/**
 * Draws the project's stickers live at the play time. A tap on a sticker selects it; the sticker
 * being edited (shown with its border) is moved, scaled and rotated by touch. Holding it still
 * starts playback, and each play tick then records where the finger puts it, so it follows that
 * path.
 */
public class TouchStickerView extends View {
    /**
     * Hold time, in ms, before a still finger on an edited sticker starts playback and recording.
     * A drag of 3 px or more before then cancels it.
     */
    private static final int LONG_TOUCH_TIME = 500;

    /**
     * Draw order is list order, so later entries appear on top. Until setVideoProject runs, this
     * is an empty private list.
     */
    private List<VideoSticker> videoStickerList = new ArrayList<>();
    /**
     * The sticker under the current gesture. It stays set after UP until the next DOWN, add or
     * delete.
     */
    private VideoSticker seletVideoSticker;
    /**
     * The key location the gesture edits. It is null outside a gesture, and also when the sticker
     * has no location at or before the play time.
     */
    private StickerLocation nowSL;
    /**
     * The finger position at the last applied event, so each move is applied as an increment.
     */
    private PointF touchPoint = new PointF();
    private long nowTime;
    private boolean isLockTouch;
    private boolean isLockLocation;
    private boolean isMoved;
    /**
     * True from when the hold runnable runs until UP or CANCEL. While it is set, playTime appends
     * key locations.
     */
    private boolean isRecord;
    private AnimTextSticker previewAnimText;
    private long previewAnimTime;
    private TouchStickerListener listener;

    /**
     * Posted on DOWN and removed on UP, CANCEL or an early drag, so it runs only for a still hold.
     */
    private Runnable longTouchRunnable = new Runnable() {
        @Override
        public void run() {
            isRecord = true;
            if (listener != null) {
                listener.onPlay();
            }
        }
    };

    public TouchStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stickers are kept in the project's own list, so the recorders draw the same ones.
     */
    public void setVideoProject(VideoProject videoProject) {
        videoStickerList = videoProject.getStickers();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (VideoSticker s : videoStickerList) {
            // The previewed text sticker is drawn even outside its own time span; every other
            // sticker is drawn only while its span contains the play time.
            if (s == previewAnimText) {
                s.draw(canvas, previewAnimTime);
            } else if (s.contains(nowTime)) {
                s.draw(canvas, nowTime);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLockTouch) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture clears the old selection and the move flag before hit-testing.
            seletVideoSticker = null;
            isMoved = false;
            // The sticker drawn last is on top, so the search runs backwards.
            for (int i = videoStickerList.size() - 1; i >= 0; i--) {
                VideoSticker sticker = videoStickerList.get(i);
                if (sticker.contains(nowTime) && sticker.contains(event.getX(), event.getY(), nowTime)) {
                    seletVideoSticker = sticker;
                    break;
                }
            }
            if (seletVideoSticker == null) {
                // Returning false on DOWN leaves the gesture unconsumed, so this view gets none of
                // its later events.
                return false;
            }
            // A sticker without its border is only being picked: the listener selects it, and the
            // gesture is consumed without any editing.
            if (!seletVideoSticker.isShowBorder()) {
                if (listener != null) {
                    listener.selectSticker(seletVideoSticker);
                }
                seletVideoSticker = null;
                invalidate();
                return true;
            }
            // With the location locked, the sticker stays selected but nothing moves. A still tap
            // on a text sticker still reaches onClickEidt on UP.
            if (isLockLocation) {
                return true;
            }
            nowSL = seletVideoSticker.getPreviousStickerLocation(nowTime);
            if (nowSL == null) {
                return true;
            }
            touchPoint.set(event.getX(), event.getY());
            // Starts the hold timer from the DOWN position.
            postDelayed(longTouchRunnable, LONG_TOUCH_TIME);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Returns true while a sticker is selected but can't be edited, without changing it.
            if (seletVideoSticker == null || nowSL == null || isLockLocation) {
                return seletVideoSticker != null;
            }
            float dx = event.getX() - touchPoint.x;
            float dy = event.getY() - touchPoint.y;
            // Filters jitter: until the first real move, a combined offset under 3 px is ignored.
            // For example, dx 1 and dy 1 sum to 2. After the first move, every move applies.
            if (!isMoved && Math.abs(dx) + Math.abs(dy) < 3) {
                return true;
            }
            if (!isMoved && !isRecord) {
                // A drag that starts before the hold time only moves the sticker.
                removeCallbacks(longTouchRunnable);
            }
            isMoved = true;
            // Scale is the ratio of the finger's new and previous distances from the shown centre,
            // and the angle is the turn between the two vectors. For example, moving from 100 px
            // to 150 px away scales by 1.5. Both are applied about the key matrix's centre, so the
            // sticker stays in place.
            if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                // The finger is measured from the centre on screen; the key matrix turns about
                // its own centre, which differs from it only by a translation.
                PointF showCenter = getCenter(seletVideoSticker.getShowMatrix(nowTime));
                PointF center = getCenter(nowSL.matrix);
                float scale = distance(showCenter, event.getX(), event.getY()) / distance(showCenter, touchPoint.x, touchPoint.y);
                Vector2D touchN = new Vector2D(touchPoint.x - showCenter.x, touchPoint.y - showCenter.y);
                Vector2D nowN = new Vector2D(event.getX() - showCenter.x, event.getY() - showCenter.y);
                float angle = (float) Math.toDegrees(nowN.getAngle(touchN));
                nowSL.matrix.postScale(scale, scale, center.x, center.y);
                nowSL.matrix.postRotate(angle, center.x, center.y);
            } else {
                // A drag moves the key matrix by the finger's step since the last event.
                nowSL.matrix.postTranslate(dx, dy);
            }
            // Updating the reference point makes the next move incremental.
            touchPoint.set(event.getX(), event.getY());
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // UP or CANCEL always cancels a pending hold.
            removeCallbacks(longTouchRunnable);
            if (isRecord) {
                isRecord = false;
                if (listener != null) {
                    listener.onPause();
                    listener.updateStickerTime();
                }
            } else if (!isMoved && seletVideoSticker instanceof AnimTextSticker && listener != null) {
                listener.onClickEidt((AnimTextSticker) seletVideoSticker);
            }
            // Ends the edit. The selection itself is kept.
            nowSL = null;
            return seletVideoSticker != null;
        }
        return false;
    }

    private PointF getCenter(Matrix matrix) {
        // The sticker's local centre, mapped through the given matrix into view coordinates.
        float[] f = {seletVideoSticker.getWidth() / 2f, seletVideoSticker.getHeight() / 2f};
        matrix.mapPoints(f);
        return new PointF(f[0], f[1]);
    }

    private float distance(PointF a, float x, float y) {
        return (float) Math.hypot(x - a.x, y - a.y);
    }

    /**
     * While a held sticker records its path, each tick adds a key location at that time holding
     * where the finger has put it, and the end time follows.
     */
    public void playTime(long nowTime) {
        this.nowTime = nowTime;
        // For example, a sticker that ends at 3000 ms and is recorded at a tick of 3500 ms will
        // now end at 3500 ms.
        if (isRecord && seletVideoSticker != null && nowSL != null) {
            StickerLocation location = new StickerLocation();
            location.time = nowTime;
            // A copy, so later moves edit the new key without changing earlier ones. Replacing
            // nowSL makes the rest of the hold edit the newest key.
            location.matrix = new Matrix(nowSL.matrix);
            location.active = true;
            seletVideoSticker.addStickerLocat(location);
            nowSL = location;
            if (seletVideoSticker.getEndTime() < nowTime) {
                seletVideoSticker.setEndTime(nowTime);
            }
        }
        invalidate();
    }

    /**
     * Once setVideoProject has run, this adds to the project's list, so the new sticker is drawn
     * last and on top.
     */
    public void addVideoSticker(VideoSticker videoSticker) {
        videoStickerList.add(videoSticker);
        seletVideoSticker = null;
        invalidate();
    }

    /**
     * The sticker is released here, so callers must not use it afterwards.
     */
    public void delVideoSticker(VideoSticker videoSticker) {
        videoStickerList.remove(videoSticker);
        videoSticker.release();
        seletVideoSticker = null;
        invalidate();
    }

    public void setListener(TouchStickerListener listener) {
        this.listener = listener;
    }

    public void setLockLocationState(boolean lockLocationState) {
        // While this is true, stickers can still be tapped and selected, but they are not moved or
        // recorded.
        isLockLocation = lockLocationState;
    }

    public void setLockTouch(boolean lockTouch) {
        // While this is true, every event is declined, so this view consumes no gesture.
        isLockTouch = lockTouch;
    }

    /**
     * The text sticker is drawn at the time given by playAnimText instead of the play time, so
     * its animation can be previewed while the video stands still. Null ends the preview.
     */
    public void setPreviewAnimText(AnimTextSticker animTextSticker) {
        previewAnimText = animTextSticker;
        if (animTextSticker != null) {
            previewAnimTime = animTextSticker.getStartTime();
        }
        invalidate();
    }

    /**
     * Only changes what is drawn while setPreviewAnimText has set a sticker.
     */
    public void playAnimText(long time) {
        previewAnimTime = time;
        invalidate();
    }

    public interface TouchStickerListener {
        void onPlay();

        void onPause();

        void updateStickerTime();

        void selectSticker(VideoSticker sticker);

        void onClickEidt(AnimTextSticker animTextSticker);
    }
}
