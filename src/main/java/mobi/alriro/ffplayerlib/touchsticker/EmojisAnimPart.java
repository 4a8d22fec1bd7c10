/*
 * Particles live 1.5 s, rise 0.15 heights per second and drift up to 0.2 widths.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Emojis floating up.
 */
public class EmojisAnimPart extends AbsTouchAnimPart {

    public EmojisAnimPart() {
        super("touchanim/icons/img_touch_icon_27.png", 1500, 0.2f, -0.15f, 0.08f);
    }
}
