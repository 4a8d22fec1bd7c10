/*
 * Particles live 1.5 s and rise; the motion matches HeartAnimPart, and only the image differs.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Red hearts rising.
 */
public class RedHeartAnimPart extends AbsTouchAnimPart {

    public RedHeartAnimPart() {
        super("touchanim/icons/img_touch_icon_20.png", 1500, 0.1f, -0.25f, 0.07f);
    }
}
