/*
 * Particles live 1.5 s and rise slowly at 0.1 heights per second.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Flowers floating up.
 */
public class FlowerAnimPart extends AbsTouchAnimPart {

    public FlowerAnimPart() {
        super("touchanim/icons/img_touch_30.png", 1500, 0.15f, -0.1f, 0.08f);
    }
}
