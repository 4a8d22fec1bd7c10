/*
 * Passes one asset image and fixed numbers to AbsTouchAnimPart; nothing else is added.
 */
package mobi.alriro.ffplayerlib.frame;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Mosaic tiles falling.
 */
public class MosaicFramePart extends AbsTouchAnimPart {

    public MosaicFramePart() {
        super("frame/icon/img_frame_icon_20.webp", 2000, 0.05f, 0.1f, 0.06f);
    }
}
