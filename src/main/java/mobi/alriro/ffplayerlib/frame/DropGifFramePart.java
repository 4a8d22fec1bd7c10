/*
 * Moves the inherited animated frame down from above the box; only the draw rectangle changes, and
 * the frame content is the same as in GifFramePart.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.RectF;

/**
 * The animated frame drops in from the top during its first 600 ms.
 */
public class DropGifFramePart extends GifFramePart {
    private static final long DROP_TIME = 600;

    public DropGifFramePart(int phoneWidth, Context context, String path, long startTime, long endTime,
                            int width, int height) {
        super(phoneWidth, context, path, startTime, endTime, width, height);
    }

    @Override
    protected RectF getFrameRect(long elapsed) {
        // top rises linearly from -canvasHeight at 0 ms to 0 at 600 ms, so at 300 ms with a height
        // of 800 it is -400.
        float top = elapsed >= DROP_TIME ? 0 : -canvasHeight * (1 - elapsed / (float) DROP_TIME);
        return new RectF(0, top, canvasWidth, top + canvasHeight);
    }
}
