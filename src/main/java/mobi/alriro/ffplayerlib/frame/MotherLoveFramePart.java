/*
 * Supplies AbsTouchAnimPart with an asset path and fixed numbers and adds no behaviour.
 */
package mobi.alriro.ffplayerlib.frame;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Mother's-day hearts rising.
 */
public class MotherLoveFramePart extends AbsTouchAnimPart {

    public MotherLoveFramePart() {
        super("frame/icon/img_frame_icon_34.webp", 2500, 0.05f, -0.15f, 0.08f);
    }
}
