/*
 * Scales each character by its progress around a point at its horizontal middle, a third of the
 * text size above the baseline, so it grows from a dot to full size; save and restore keep the
 * scale from reaching the next character.
 */
package mobi.alriro.animtext;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Each character grows from nothing to its size.
 */
public class ZoomAnimText extends AnimText {

    @Override
    protected void drawChar(Canvas canvas, String c, float x, float baseline, float progress, Paint paint) {
        float half = paint.measureText(c) / 2;
        canvas.save();
        canvas.scale(progress, progress, x + half, baseline - paint.getTextSize() / 3);
        canvas.drawText(c, x, baseline, paint);
        canvas.restore();
    }
}
