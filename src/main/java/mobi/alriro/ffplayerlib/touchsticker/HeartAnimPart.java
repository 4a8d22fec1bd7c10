/*
 * Particles live 1.5 s, rise 0.25 heights per second and are 0.07 widths wide.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Hearts rising.
 */
public class HeartAnimPart extends AbsTouchAnimPart {

    public HeartAnimPart() {
        super("touchanim/icons/img_touch_icon_04.png", 1500, 0.1f, -0.25f, 0.07f);
    }
}
