/*
 * Draws a filled triangle, a quarter of the box's short side in size, with a small circle at its
 * tip, swinging about that tip near the top centre.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A party hat at the top of the picture, nodding from side to side.
 */
public class HatFramePart extends FramePart {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hat = new Path();

    public HatFramePart(int phoneWidth, long startTime, long endTime, int width, int height) {
        super(startTime, endTime, width, height);
        // The path is built once with its apex at the origin, so the later translate and rotate
        // pivot at the tip. A 720x1280 box gives size 180, with the base from -90 to 90 at y 180.
        float size = Math.min(width, height) / 4f;
        hat.moveTo(-size / 2, size);
        hat.lineTo(0, 0);
        hat.lineTo(size / 2, size);
        hat.close();
    }

    @Override
    protected void drawFrame(Canvas canvas, long elapsed) {
        canvas.save();
        // Moves the tip to the horizontal centre, a twentieth of the height down.
        canvas.translate(canvasWidth / 2f, canvasHeight / 20f);
        // Swings between -10 and +10 degrees with a 1600 ms period; at 400 ms the angle is 10.
        canvas.rotate((float) (10 * Math.sin(elapsed * Math.PI / 800)));
        paint.setColor(0xffff5a8c);
        canvas.drawPath(hat, paint);
        paint.setColor(0xffffe066);
        canvas.drawCircle(0, 0, Math.min(canvasWidth, canvasHeight) / 40f, paint);
        // restore() undoes the translate and rotate, so later drawing on the canvas is not
        // affected.
        canvas.restore();
    }
}
