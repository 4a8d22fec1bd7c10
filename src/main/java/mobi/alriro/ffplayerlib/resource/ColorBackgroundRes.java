/*
 * Stores a single int colour, 0 until set, which a caller sets and later reads back.
 */
package mobi.alriro.ffplayerlib.resource;

/**
 * A background of one colour (ARGB).
 */
public class ColorBackgroundRes extends BackgroundRes {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
