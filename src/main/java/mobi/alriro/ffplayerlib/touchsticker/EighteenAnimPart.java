/*
 * Particles live 1.2 s, rise 0.15 heights per second and are 0.08 widths wide.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Number stickers rising.
 */
public class EighteenAnimPart extends AbsTouchAnimPart {

    public EighteenAnimPart() {
        super("touchanim/icons/img_touch_icon_21.png", 1200, 0.15f, -0.15f, 0.08f);
    }
}
