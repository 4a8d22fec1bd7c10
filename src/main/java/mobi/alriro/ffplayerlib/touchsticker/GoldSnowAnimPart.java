/*
 * Small particles, 0.04 widths wide, live 2 s and fall 0.15 heights per second.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Gold snowflakes falling.
 */
public class GoldSnowAnimPart extends AbsTouchAnimPart {

    public GoldSnowAnimPart() {
        super("touchanim/icons/img_touch_icon_22.png", 2000, 0.05f, 0.15f, 0.04f);
    }
}
