/*
 * Robolectric tests that build frame and touch-animation parts through the editor's views, draw
 * them at chosen play times onto W by H bitmaps, and check where and when they leave ink. ink
 * counts non-transparent pixels in a rectangle. inkAt draws one part at a time and counts the
 * whole canvas. StickerTest reuses W, H and ink.
 */
package mobi.alriro.ffplayerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.resource.BaseRes;
import video.effect.onetouch.maker.trend.resources.FrameItemMananger;
import video.effect.onetouch.maker.trend.resources.GifFrameRes;
import video.effect.onetouch.maker.trend.resources.TouchAnimManager;
import video.effect.onetouch.maker.trend.resources.TouchAnimRes;
import video.effect.onetouch.maker.trend.view.DrawFrameView;

/** Frames and touch animations, made as the editor makes them, drawn as the recorders draw them. */
@RunWith(RobolectricTestRunner.class)
public class EffectPartTest {
    static final int W = 240, H = 180;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Non-transparent pixels of bmp in [x0, x1) x [y0, y1). */
    static int ink(Bitmap bmp, int x0, int y0, int x1, int y1) {
        int n = 0;
        // The bounds are clamped to the bitmap, so a window that reaches past an edge counts only
        // the pixels inside it.
        for (int y = Math.max(0, y0); y < Math.min(bmp.getHeight(), y1); y++) {
            for (int x = Math.max(0, x0); x < Math.min(bmp.getWidth(), x1); x++) {
                // A pixel counts when its top alpha byte is non-zero, whatever its colour.
                n += bmp.getPixel(x, y) >>> 24 != 0 ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Anything that is not a FramePart is cast to AbsTouchAnimPart, so other objects fail with a
     * ClassCastException; each call draws onto a fresh, fully transparent bitmap.
     */
    private static int inkAt(Object part, long t) {
        Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        if (part instanceof FramePart) {
            ((FramePart) part).draw(new Canvas(bmp), t);
        } else {
            ((AbsTouchAnimPart) part).draw(new Canvas(bmp), t);
        }
        return ink(bmp, 0, 0, W, H);
    }

    @Test
    public void everyFrameDrawsOnlyInsideItsSpan() {
        VideoProject project = new VideoProject();
        DrawFrameView frameView = new DrawFrameView(context);
        frameView.setVideoProject(project);
        frameView.layout(0, 0, W, H);
        TouchAnimView animView = new TouchAnimView(context);
        animView.setAnimParts(project.getTouchAnimParts());
        animView.layout(0, 0, W, H);
        // The frame list mixes GIF frames, created directly with a 1000 to 2000 ms span, and
        // touch-animation frames, which are started at play time 1000 and stopped at 2000 through
        // the animation view.
        FrameItemMananger frames = FrameItemMananger.getInstance(context);
        for (int i = 0; i < frames.getCount(); i++) {
            BaseRes res = frames.getRes(i);
            Object part;
            long after = 2001;
            if (res instanceof GifFrameRes) {
                part = frameView.createFramePart((GifFrameRes) res, 1000, 2000);
            } else {
                animView.setPlayNowTime(1000);
                part = animView.startFrameAnim(((TouchAnimRes) res).getaClass());
                animView.setPlayNowTime(2000);
                animView.stopFrameAnim();
                // Touch-animation frames are checked for no ink only at 5001, not one millisecond
                // after their stop.
                after = 5001;
            }
            // 999 probes one millisecond before the span and 1500 its middle.
            assertEquals(res.getName() + " before", 0, inkAt(part, 999));
            assertTrue(res.getName() + " inside", inkAt(part, 1500) > 0);
            assertEquals(res.getName() + " after", 0, inkAt(part, after));
        }
    }

    @Test
    public void aTouchSpawnsItsAnimationAtThePointUntilItsLifeEnds() {
        TouchAnimManager anims = TouchAnimManager.getInstance(context);
        for (int i = 0; i < anims.getCount(); i++) {
            // A fresh view for each animation keeps parts spawned for earlier resources out of
            // this drawing.
            TouchAnimView view = new TouchAnimView(context);
            view.layout(0, 0, W, H);
            view.setListener(new TouchAnimView.TouchAnimListener() {
                public boolean onStart() {
                    return true;
                }

                public void onStop() {
                }
            });
            view.setSelectAnimClass(((TouchAnimRes) anims.getRes(i)).getaClass());
            view.setPlayNowTime(1000);
            // Down and up at (50, 130) at play time 1000 spawn one animation at that point.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 130, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 130, 0));
            Bitmap now = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(now));
            String name = anims.getRes(i).getName();
            // The first check needs ink in the 20 by 20 square around the touch. The second needs
            // all ink to lie in the 80 by 80 square from (10, 90) to (90, 170), that is, within 40
            // pixels of the point on each axis.
            assertTrue(name, ink(now, 40, 120, 60, 140) > 0);
            assertEquals(name, ink(now, 0, 0, W, H), ink(now, 10, 90, 90, 170));
            // At 3500, 2500 ms after the touch, the animation must have ended and draw nothing.
            view.setPlayNowTime(3500);
            Bitmap later = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(later));
            assertEquals(name, 0, ink(later, 0, 0, W, H));
        }
    }
}
