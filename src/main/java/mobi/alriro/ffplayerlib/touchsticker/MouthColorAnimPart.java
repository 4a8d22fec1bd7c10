/*
 * Particles live 1.2 s, rise 0.15 heights per second and drift up to 0.2 widths.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Coloured lips rising.
 */
public class MouthColorAnimPart extends AbsTouchAnimPart {

    public MouthColorAnimPart() {
        super("touchanim/icons/img_touch_icon_25.png", 1200, 0.2f, -0.15f, 0.07f);
    }
}
