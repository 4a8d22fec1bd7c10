/*
 * Supplies AbsTouchAnimPart with an asset path and fixed numbers and adds no behaviour.
 */
package mobi.alriro.ffplayerlib.frame;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Purple hearts rising.
 */
public class PurpleHeartFramePart extends AbsTouchAnimPart {

    public PurpleHeartFramePart() {
        super("frame/icon/img_frame_icon_32.webp", 2500, 0.05f, -0.15f, 0.07f);
    }
}
