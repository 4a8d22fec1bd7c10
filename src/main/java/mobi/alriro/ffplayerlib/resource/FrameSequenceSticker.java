/*
 * Passes null to GifSticker so no holder is built there, then opens the holder it draws from the
 * app resources and path, and exposes it.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.support.rastermill.FrameSequenceHolder;

/**
 * An animated sticker read from an asset path or an absolute file path.
 */
public class FrameSequenceSticker extends GifSticker {

    public FrameSequenceSticker(Context context, String path) {
        super(context, null);
        holder = FrameSequenceHolder.open(context.getResources(), path);
    }

    public FrameSequenceHolder getFrameSequenceHolder() {
        return holder;
    }
}
