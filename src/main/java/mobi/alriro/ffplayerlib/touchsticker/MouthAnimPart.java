/*
 * Particles live 1.2 s and rise slowly at 0.1 heights per second.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Lips floating up.
 */
public class MouthAnimPart extends AbsTouchAnimPart {

    public MouthAnimPart() {
        super("touchanim/icons/img_touch_icon_05.png", 1200, 0.15f, -0.1f, 0.07f);
    }
}
