/*
 * Draws forty white dots at fixed places, each pulsing in size and alpha on its own phase, all
 * worked out from the elapsed time.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Twinkling stars scattered over the picture.
 */
public class StarFramePart extends FramePart {
    private static final int STARS = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StarFramePart(int phoneWidth, long startTime, long endTime, int width, int height) {
        super(startTime, endTime, width, height);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void drawFrame(Canvas canvas, long elapsed) {
        // The fixed seed gives each star the same place and phase on every frame; the call order
        // must stay the same.
        Random random = new Random(STARS);
        for (int i = 0; i < STARS; i++) {
            float x = random.nextFloat() * canvasWidth;
            float y = random.nextFloat() * canvasHeight;
            double phase = random.nextFloat() * Math.PI * 2;
            // shine runs from 0 to 1 with a period of 2π·250, about 1571 ms, shifted for each star
            // by its phase.
            float shine = (float) (0.5 + 0.5 * Math.sin(phase + elapsed / 250.0));
            paint.setAlpha((int) (255 * shine));
            // The radius grows from width/150 to twice that as shine goes from 0 to 1; a width of
            // 750 gives 5 to 10 px.
            canvas.drawCircle(x, y, canvasWidth / 150f * (1 + shine), paint);
        }
    }
}
