/*
 * Particles live 2 s, rise 0.15 heights per second and are 0.06 widths wide.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Bubbles floating up.
 */
public class BubbleAnimPart extends AbsTouchAnimPart {

    public BubbleAnimPart() {
        super("touchanim/icons/img_touch_icon_02.png", 2000, 0.08f, -0.15f, 0.06f);
    }
}
