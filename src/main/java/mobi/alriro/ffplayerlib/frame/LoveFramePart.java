/*
 * Makes the inherited animated frame pulse by growing its draw rectangle evenly on all sides
 * around the box; the frame content is unchanged.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.RectF;

/**
 * The animated frame beating like a heart: it swells a little twice a second.
 */
public class LoveFramePart extends GifFramePart {

    public LoveFramePart(int phoneWidth, Context context, String path, long startTime, long endTime,
                         int width, int height) {
        super(phoneWidth, context, path, startTime, endTime, width, height);
    }

    @Override
    protected RectF getFrameRect(long elapsed) {
        // grow runs from 0 to 0.03 on a 500 ms cycle; at 250 ms it is 0.03, so a 1000 px wide box
        // draws from -30 to 1030.
        float grow = (float) (0.03 * Math.abs(Math.sin(elapsed * Math.PI / 500)));
        return new RectF(-grow * canvasWidth, -grow * canvasHeight, (1 + grow) * canvasWidth,
                (1 + grow) * canvasHeight);
    }
}
