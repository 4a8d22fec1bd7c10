/*
 * Nothing about a particle is stored. Each draw rebuilds every live particle from its birth time,
 * which is a recorded touch time or an emit slot, and from a Random seeded with its index or slot,
 * which fixes its size, tilt and drift. init must be called before drawing, because it gives the
 * Resources for the lazily loaded image and the view size that scales all motion.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.alriro.ffplayerlib.core.TimelinePart;
import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * A touch animation: every recorded touch point (place and play time) gives off one particle of
 * the part's image, tilted a little, which moves and fades out over its life. A part started
 * without a touch (setSelfEmit) gives off its particles by itself along the bottom or top edge.
 * Everything drawn follows from the points and the time alone, so the preview and the saved video
 * show the same.
 * Coordinates are px of the view the part was made in (getCanvasWidth x getCanvasHeight).
 */
public abstract class AbsTouchAnimPart extends TimelinePart {
    /**
     * A self-emitting part gives off one particle per 120 ms slot, counted from the start time.
     */
    private static final long EMIT_TIME = 120;

    private final String imagePath;
    private final long life;
    private final float spread;
    private final float speed;
    private final float size;
    private final List<float[]> points = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private Resources resources;
    private Bitmap image;
    private int canvasWidth;
    private int canvasHeight;
    private boolean selfEmit;

    /**
     * @param imagePath asset of the particle image
     * @param life      ms a particle lives
     * @param spread    largest sideways speed, in view widths per second
     * @param speed     upward (negative) or downward speed, in view heights per second
     * @param size      particle width, in view widths
     */
    protected AbsTouchAnimPart(String imagePath, long life, float spread, float speed, float size) {
        this.imagePath = imagePath;
        this.life = life;
        this.spread = spread;
        this.speed = speed;
        this.size = size;
    }

    void init(Resources resources, int canvasWidth, int canvasHeight, long startTime, long endTime) {
        this.resources = resources;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        setStartTime(startTime);
        setEndTime(endTime);
    }

    void setSelfEmit(boolean selfEmit) {
        this.selfEmit = selfEmit;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    /** Points at a time not after the last one are dropped, so a replay never doubles them. */
    void addTouchPoint(float x, float y, long time) {
        if (times.isEmpty() || time > times.get(times.size() - 1)) {
            points.add(new float[]{x, y});
            times.add(time);
        }
    }

    public void draw(Canvas canvas, long time) {
        if (time < getStartTime()) {
            return;
        }
        // Loaded once, on the first draw at or after the start. A null result skips this frame,
        // and the load is tried again on the next draw.
        if (image == null && resources != null) {
            image = BitmapUtil.getImageFromAsset(resources, imagePath);
            if (image == null) {
                return;
            }
        }
        // Nothing is born after the end, but particles born before it live out their life past it.
        long last = Math.min(time, getEndTime());
        if (selfEmit) {
            // k starts at the oldest slot that may still be alive. With start 0, life 1000 and
            // time 2500, (2500-1000)/120 = 12, so slots 12 to 20 (births 1440 to 2400) are tried,
            // and drawParticle skips slot 12, which is 1060 ms old. Random(k) gives x first, which
            // keeps each slot in the same place on every frame.
            for (long k = Math.max(0, (time - life - getStartTime()) / EMIT_TIME); getStartTime() + k * EMIT_TIME <= last; k++) {
                Random random = new Random(k);
                float y = speed < 0 ? canvasHeight : 0;
                drawParticle(canvas, random.nextFloat() * canvasWidth, y, time - getStartTime() - k * EMIT_TIME, random);
            }
        } else {
            // times only ascend, so the loop stops at the first touch after last; Random(i) ties
            // each particle's look to its index.
            for (int i = 0; i < times.size() && times.get(i) <= last; i++) {
                float[] p = points.get(i);
                drawParticle(canvas, p[0], p[1], time - times.get(i), new Random(i));
            }
        }
    }

    /**
     * Centres the image on the origin, scales it, tilts it by up to ±30°, then moves it by drift
     * times age in seconds. The random draws must keep this order so they repeat on every frame.
     * Size 0.08, a 1000 px canvas and a 200 px image give a scale of 0.24 to 0.4.
     */
    private void drawParticle(Canvas canvas, float x, float y, long age, Random random) {
        if (age >= life) {
            return;
        }
        float seconds = age / 1000f;
        float scale = size * canvasWidth * (0.6f + 0.4f * random.nextFloat()) / image.getWidth();
        matrix.setTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(random.nextFloat() * 60 - 30);
        matrix.postTranslate(x + (random.nextFloat() * 2 - 1) * spread * canvasWidth * seconds,
                y + speed * (0.5f + random.nextFloat()) * canvasHeight * seconds);
        // Fades linearly: life 1000 and age 250 give 255*750/1000 = 191.
        paint.setAlpha((int) (255 * (life - age) / life));
        canvas.drawBitmap(image, matrix, paint);
    }

    public void release() {
        if (image != null) {
            image.recycle();
            image = null;
        }
    }
}
