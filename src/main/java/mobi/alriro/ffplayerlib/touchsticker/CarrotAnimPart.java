/*
 * Particles live 1.2 s, spread up to 0.3 widths per second and sink slowly.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Carrots bursting out.
 */
public class CarrotAnimPart extends AbsTouchAnimPart {

    public CarrotAnimPart() {
        super("touchanim/icons/img_touch_28.png", 1200, 0.3f, 0.1f, 0.08f);
    }
}
