/*
 * Particles live 1.2 s, rise 0.2 heights per second and are 0.08 widths wide.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Thumbs-up signs rising.
 */
public class GoodAnimPart extends AbsTouchAnimPart {

    public GoodAnimPart() {
        super("touchanim/icons/img_touch_31.png", 1200, 0.1f, -0.2f, 0.08f);
    }
}
