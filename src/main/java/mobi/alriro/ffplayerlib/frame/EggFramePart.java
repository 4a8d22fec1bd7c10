/*
 * Passes an asset path and fixed numbers to AbsTouchAnimPart and adds nothing else.
 */
package mobi.alriro.ffplayerlib.frame;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Eggs floating up.
 */
public class EggFramePart extends AbsTouchAnimPart {

    public EggFramePart() {
        super("frame/icon/img_frame_35.png", 2000, 0.05f, -0.15f, 0.08f);
    }
}
