/*
 * Speed is 0, so particles only drift sideways; they live 1 s and are 0.03 widths wide.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Gold dots scattering.
 */
public class GoldDotAnimPart extends AbsTouchAnimPart {

    public GoldDotAnimPart() {
        super("touchanim/icons/img_touch_icon_23.png", 1000, 0.2f, 0, 0.03f);
    }
}
