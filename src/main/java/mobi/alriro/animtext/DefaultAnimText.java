/*
 * At progress 0 a character sits half the text size below its baseline, and it moves up to the
 * baseline as progress reaches 1, while the base class fades it in.
 */
package mobi.alriro.animtext;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Each character fades in while rising into place.
 */
public class DefaultAnimText extends AnimText {

    @Override
    protected void drawChar(Canvas canvas, String c, float x, float baseline, float progress, Paint paint) {
        canvas.drawText(c, x, baseline + (1 - progress) * paint.getTextSize() / 2, paint);
    }
}
