/*
 * A video sticker that draws animated text. It owns a white, 64 px, anti-aliased Paint and builds
 * an AnimText subclass by reflection. Every drawContent call advances that animation by the time
 * since the sticker's start and then draws it under the given matrix. Width and height come from
 * the measured text, rounded up. setTextContext must be called before anything that touches
 * animText, which starts null.
 */
package mobi.alriro.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import mobi.alriro.ffplayerlib.resource.VideoSticker;

/**
 * A text sticker whose characters animate in at the start of its time.
 */
public class AnimTextSticker extends VideoSticker {
    private static final float TEXT_SIZE = 64;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private AnimText animText;

    public AnimTextSticker(Context context) {
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setColor(Color.WHITE);
    }

    /** Sets the text and the animation, an AnimText class. */
    public void setTextContext(CharSequence text, Class animTextClass) {
        try {
            // The class needs a public no-argument constructor; a class that can't be created
            // surfaces as IllegalArgumentException, and one that is not an AnimText fails the
            // cast.
            animText = (AnimText) animTextClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        changeTextContext(text);
    }

    /** Replaces the text and keeps the animation. */
    public void changeTextContext(CharSequence text) {
        this.text = text;
        // Characters are measured with textPaint here, so widths reflect the paint's size at this
        // call.
        animText.setText(text, textPaint);
    }

    public CharSequence getCharSequence() {
        return text;
    }

    public AnimText getAnimText() {
        return animText;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /** Puts every character in its place, as after the entry animation. */
    public void showDefaultCharAnim() {
        // At the full entry duration even the last character gets (n*80+400-(n-1)*80)/400 = 1.2,
        // which clamps to 1, so every character is in place.
        animText.update(animText.getStartAnimDuration());
    }

    @Override
    public int getWidth() {
        return (int) Math.ceil(animText.getWidth());
    }

    @Override
    public int getHeight() {
        return (int) Math.ceil(animText.getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas, Matrix matrix, Paint paint, long time) {
        // Time is made relative to the sticker's start: a sticker starting at 5000 ms and drawn at
        // 5200 ms shows the animation 200 ms in.
        animText.update(time - getStartTime());
        // save and restore keep the matrix from carrying over into later drawing on the same
        // canvas.
        canvas.save();
        canvas.concat(matrix);
        // The caller's paint alpha, such as a fade, scales every character's own alpha.
        animText.draw(canvas, paint.getAlpha());
        canvas.restore();
    }
}
