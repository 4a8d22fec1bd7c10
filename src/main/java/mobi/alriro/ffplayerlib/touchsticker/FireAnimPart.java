/*
 * Particles live 0.8 s and rise fast; the motion matches BlueFireAnimPart.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Flames shooting up.
 */
public class FireAnimPart extends AbsTouchAnimPart {

    public FireAnimPart() {
        super("touchanim/icons/img_touch_icon_03.png", 800, 0.05f, -0.4f, 0.08f);
    }
}
