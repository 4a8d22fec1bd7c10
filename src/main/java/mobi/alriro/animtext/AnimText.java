/*
 * Base for per-character text entry animations. setText measures each character's left edge and
 * the total width with the given Paint and resets the progress array; update() fills progress from
 * a time; draw() hands each visible character to the subclass's drawChar, with alpha scaled by its
 * progress. The Paint belongs to the caller and is changed during draw. setText must run before
 * getHeight or draw, because paint starts null.
 */
package mobi.alriro.animtext;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A text animation: the characters come in one after another at the start of the sticker's
 * time. update() sets each character's progress (0 hidden, 1 in place) for a time.
 */
public abstract class AnimText {
    /**
     * Delay between the start of one character and the start of the next.
     */
    private static final long CHAR_TIME = 80;
    /**
     * Time one character takes to go from hidden to in place.
     */
    private static final long CHAR_ANIM_TIME = 400;

    private String text = "";
    private Paint paint;
    private float[] charLeft = new float[0];
    private float[] progress = new float[0];
    private float width;

    void setText(CharSequence text, Paint paint) {
        this.text = text.toString();
        this.paint = paint;
        float[] widths = new float[this.text.length()];
        paint.getTextWidths(this.text, widths);
        charLeft = new float[widths.length];
        width = 0;
        // Running sum of the widths: widths 10, 12 and 8 give left edges 0, 10 and 22 and a total
        // width of 30.
        for (int i = 0; i < widths.length; i++) {
            charLeft[i] = width;
            width += widths[i];
        }
        progress = new float[widths.length];
    }

    /** How long a new text sticker is shown, in ms. */
    public long getSuggestedTime() {
        // Example: 20 characters give 20*80+400 = 2000 ms of animation, plus 1500 makes 3500; any
        // total under 3000 is raised to 3000.
        return Math.max(3000, getStartAnimDuration() + 1500);
    }

    /** Length of the entry animation in ms. */
    public long getStartAnimDuration() {
        return text.length() * CHAR_TIME + CHAR_ANIM_TIME;
    }

    float getWidth() {
        return width;
    }

    float getHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /** animTime: ms since the sticker's start. */
    void update(long animTime) {
        for (int i = 0; i < progress.length; i++) {
            // Character i starts at i*80 ms. At 280 ms character 1 has (280-80)/400 = 0.5, and
            // characters that have not started yet come out negative and clamp to 0.
            float p = (animTime - i * CHAR_TIME) / (float) CHAR_ANIM_TIME;
            progress[i] = Math.max(0, Math.min(1, p));
        }
    }

    /** Draws the text at 0,0 (top left) with the progress of the last update. */
    void draw(Canvas canvas, int alpha) {
        // The ascent is negative, so negating it puts the baseline where the tallest glyphs reach
        // y 0.
        float baseline = -paint.getFontMetrics().ascent;
        for (int i = 0; i < progress.length; i++) {
            // Characters at progress 0 are skipped altogether.
            if (progress[i] > 0) {
                paint.setAlpha((int) (alpha * progress[i]));
                drawChar(canvas, text.substring(i, i + 1), charLeft[i], baseline, progress[i], paint);
            }
        }
        // Gives the shared paint full alpha back, so later users of it don't inherit the last
        // character's alpha.
        paint.setAlpha(255);
    }

    protected abstract void drawChar(Canvas canvas, String c, float x, float baseline, float progress, Paint paint);
}
