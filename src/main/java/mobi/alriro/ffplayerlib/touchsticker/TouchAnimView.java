/*
 * Holds the shared list of parts and the play time the player pushes in through setPlayNowTime,
 * and redraws all parts at that time. A touch, when the listener's onStart agrees, creates a part
 * of the selected class that starts at the current time with no end. Each later play time adds the
 * finger position to that part, and lifting the finger gives it the current time as its end.
 * startFrameAnim and stopFrameAnim do the same for a self-emitting part that needs no touches.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the project's touch animations at the play time. With an animation class selected, a
 * touch starts playback and records a new part of that class until the finger is lifted.
 */
public class TouchAnimView extends View {
    private List<AbsTouchAnimPart> animParts = new ArrayList<>();
    private TouchAnimListener listener;
    private Class selectAnimClass;
    private AbsTouchAnimPart touchPart;
    private AbsTouchAnimPart frameAnimPart;
    private long nowTime;
    private float touchX;
    private float touchY;

    public TouchAnimView(Context context) {
        super(context);
    }

    public TouchAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TouchAnimListener listener) {
        this.listener = listener;
    }

    /** The project's live list: new parts are added to it. */
    public void setAnimParts(List<AbsTouchAnimPart> animParts) {
        this.animParts = animParts;
    }

    /** null turns touch animation off, and touches go to the views below. */
    public void setSelectAnimClass(Class selectAnimClass) {
        this.selectAnimClass = selectAnimClass;
    }

    /** A jump back while touching (a loop or a seek) ends the recorded part and starts another. */
    public void setPlayNowTime(long time) {
        // nowTime is moved before createPart because the new part starts at nowTime. Recording at
        // 5000 when playback loops to 0 ends the old part at 5000 and starts a new one at 0, whose
        // points then ascend again.
        if (touchPart != null && time < nowTime) {
            touchPart.setEndTime(nowTime);
            nowTime = time;
            touchPart = createPart(touchPart.getClass());
        }
        nowTime = time;
        if (touchPart != null) {
            touchPart.addTouchPoint(touchX, touchY, time);
        }
        invalidate();
    }

    /**
     * Needs a public no-argument constructor. The part is sized to the view as it is now, starts
     * at nowTime, ends at Long.MAX_VALUE until it is closed, and is added to the shared list; a
     * reflection failure is printed and gives null.
     */
    private AbsTouchAnimPart createPart(Class animClass) {
        try {
            AbsTouchAnimPart part = (AbsTouchAnimPart) animClass.newInstance();
            part.init(getResources(), getWidth(), getHeight(), nowTime, Long.MAX_VALUE);
            animParts.add(part);
            return part;
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Starts a part of animClass at the play time that animates by itself until stopFrameAnim. */
    public AbsTouchAnimPart startFrameAnim(Class animClass) {
        frameAnimPart = createPart(animClass);
        if (frameAnimPart != null) {
            frameAnimPart.setSelfEmit(true);
        }
        return frameAnimPart;
    }

    public void stopFrameAnim() {
        if (frameAnimPart != null) {
            frameAnimPart.setEndTime(nowTime);
            frameAnimPart = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectAnimClass == null || listener == null) {
            return false;
        }
        // Stored so that setPlayNowTime, which runs on each play time, can add the last finger
        // position even between touch events.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener.onStart()) {
                    touchPart = createPart(selectAnimClass);
                    // Records the down point at once, at the current time.
                    setPlayNowTime(nowTime);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchPart != null) {
                    setPlayNowTime(nowTime);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchPart != null) {
                    // Closes the part at the last play time pushed in; onStop runs only if a part
                    // was recording.
                    touchPart.setEndTime(nowTime);
                    touchPart = null;
                    listener.onStop();
                }
                break;
        }
        // Consumes every event once an animation is selected, including touches that start no
        // recording.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (AbsTouchAnimPart part : animParts) {
            part.draw(canvas, nowTime);
        }
    }

    public interface TouchAnimListener {
        /** Touch down: true when playback has just started (the touch is recorded). */
        boolean onStart();

        void onStop();
    }
}
