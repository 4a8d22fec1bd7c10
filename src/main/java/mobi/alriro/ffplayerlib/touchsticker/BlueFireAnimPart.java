/*
 * Particles live 0.8 s, rise 0.4 heights per second and are 0.08 widths wide.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Blue flames shooting up.
 */
public class BlueFireAnimPart extends AbsTouchAnimPart {

    public BlueFireAnimPart() {
        super("touchanim/icons/img_touch_icon_19.png", 800, 0.05f, -0.4f, 0.08f);
    }
}
