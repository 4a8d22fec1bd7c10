/*
 * Draws twelve translucent discs, each with a brighter core, moving rightwards and wrapping round.
 * Every position comes from the elapsed time alone, so replaying or seeking draws the same
 * picture.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * Soft coloured lights drifting across the picture.
 */
public class LightFramePart extends FramePart {
    private static final int LIGHTS = 12;
    private static final int[] COLORS = {0xffffe08a, 0xffff9ad5, 0xff9ad8ff};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LightFramePart(int phoneWidth, long startTime, long endTime, int width, int height) {
        super(startTime, endTime, width, height);
    }

    @Override
    protected void drawFrame(Canvas canvas, long elapsed) {
        // A fresh Random with a fixed seed on each frame gives every light the same radius, speed
        // and start point every time. The random calls must keep their order, or every light
        // changes.
        Random random = new Random(LIGHTS);
        for (int i = 0; i < LIGHTS; i++) {
            // The radius is 4% to 10% of the width, and the speed is 5% to 15% of the width per
            // second.
            float radius = canvasWidth * (0.04f + random.nextFloat() * 0.06f);
            float speed = canvasWidth * (0.05f + random.nextFloat() * 0.1f);
            // x wraps over width + 2·radius and is then shifted left by radius, so a light leaving
            // at the right edge comes back in from just off the left.
            float x = (random.nextFloat() * canvasWidth + elapsed * speed / 1000) % (canvasWidth + 2 * radius) - radius;
            float y = random.nextFloat() * canvasHeight;
            paint.setColor(COLORS[i % COLORS.length]);
            paint.setAlpha(70);
            canvas.drawCircle(x, y, radius, paint);
            paint.setAlpha(110);
            canvas.drawCircle(x, y, radius / 2, paint);
        }
    }
}
