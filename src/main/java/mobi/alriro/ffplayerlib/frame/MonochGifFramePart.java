/*
 * Works like GifFramePart, but the inherited paint gets a colour matrix with zero saturation, so
 * every frame is drawn in grey.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * The animated frame in black and white.
 */
public class MonochGifFramePart extends GifFramePart {

    public MonochGifFramePart(int phoneWidth, Context context, String path, long startTime, long endTime,
                              int width, int height) {
        super(phoneWidth, context, path, startTime, endTime, width, height);
        // Set in the constructor, so it applies from the first frame drawn.
        ColorMatrix gray = new ColorMatrix();
        gray.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(gray));
    }
}
