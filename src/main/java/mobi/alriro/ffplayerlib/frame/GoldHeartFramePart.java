/*
 * Gives AbsTouchAnimPart one asset image and fixed numbers; there is no behaviour of its own.
 */
package mobi.alriro.ffplayerlib.frame;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Gold hearts rising.
 */
public class GoldHeartFramePart extends AbsTouchAnimPart {

    public GoldHeartFramePart() {
        super("frame/icon/img_frame_icon_31.webp", 2500, 0.05f, -0.15f, 0.07f);
    }
}
