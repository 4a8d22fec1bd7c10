/*
 * Passes an asset path and fixed numbers to AbsTouchAnimPart and adds nothing else.
 */
package mobi.alriro.ffplayerlib.frame;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Grass growing up.
 */
public class GrassFramePart extends AbsTouchAnimPart {

    public GrassFramePart() {
        super("frame/icon/img_frame_33.png", 2000, 0.02f, -0.1f, 0.1f);
    }
}
