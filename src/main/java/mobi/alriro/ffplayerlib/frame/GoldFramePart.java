/*
 * Passes one asset image and fixed numbers to AbsTouchAnimPart; the class adds nothing of its own.
 */
package mobi.alriro.ffplayerlib.frame;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Gold flakes falling.
 */
public class GoldFramePart extends AbsTouchAnimPart {

    public GoldFramePart() {
        super("frame/icon/img_frame_icon_12.webp", 3000, 0.03f, 0.15f, 0.05f);
    }
}
