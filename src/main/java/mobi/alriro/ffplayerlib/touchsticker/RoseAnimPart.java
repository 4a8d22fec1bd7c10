/*
 * Falls like PetalAnimPart, living 2 s at 0.15 heights per second, but with larger particles.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Rose petals drifting down.
 */
public class RoseAnimPart extends AbsTouchAnimPart {

    public RoseAnimPart() {
        super("touchanim/icons/img_touch_icon_26.png", 2000, 0.1f, 0.15f, 0.08f);
    }
}
