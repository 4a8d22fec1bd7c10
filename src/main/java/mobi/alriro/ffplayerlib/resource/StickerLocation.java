/*
 * A mutable keyframe record; VideoSticker's time lookup skips entries whose active flag is false.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Matrix;

/**
 * A keyframe of a sticker: from time on (project ms) the sticker is shown with matrix.
 */
public class StickerLocation {
    public long time;
    public Matrix matrix;
    public boolean active;
}
