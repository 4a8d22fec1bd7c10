/*
 * Draws sixty slanted streaks moving down and wrapping round.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * Rain streaks falling over the picture. Every drop's place is worked out from the time alone,
 * so a replay draws the same rain.
 */
public class RainFramePart extends FramePart {
    private static final int DROPS = 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RainFramePart(int phoneWidth, long startTime, long endTime, int width, int height) {
        super(startTime, endTime, width, height);
        paint.setColor(0xb0dceeff);
        // At least 1 px wide; a 720 px wide box gives 2 px.
        paint.setStrokeWidth(Math.max(1, width / 360f));
    }

    @Override
    protected void drawFrame(Canvas canvas, long elapsed) {
        // The fixed seed on each frame keeps every drop's x, speed and start; the three calls per
        // drop must stay in this order.
        Random random = new Random(DROPS);
        float length = canvasHeight / 12f;
        for (int i = 0; i < DROPS; i++) {
            float x = random.nextFloat() * canvasWidth;
            // Falls at 1.2 to 2.2 box heights per second.
            float speed = canvasHeight * (1.2f + random.nextFloat());
            // y wraps over height + length and is shifted up by length, so a streak comes back in
            // just above the top.
            float y = (random.nextFloat() * canvasHeight + elapsed * speed / 1000) % (canvasHeight + length) - length;
            // The streak slants: its bottom end sits a fifth of its length to the left.
            canvas.drawLine(x, y, x - length / 5, y + length, paint);
        }
    }
}
