/*
 * Particles live 1.5 s and rise; the motion matches HeartAnimPart, and only the image differs.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Coloured hearts rising.
 */
public class ColorHeartAnimPart extends AbsTouchAnimPart {

    public ColorHeartAnimPart() {
        super("touchanim/icons/img_touch_icon_16.png", 1500, 0.1f, -0.25f, 0.07f);
    }
}
