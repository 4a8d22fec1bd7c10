/*
 * Particles live 1 s, spread fast sideways and sink slightly; the motion matches StarAnimPart.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Coloured stars bursting out.
 */
public class ColorStarAnimPart extends AbsTouchAnimPart {

    public ColorStarAnimPart() {
        super("touchanim/icons/img_touch_icon_24.png", 1000, 0.3f, 0.05f, 0.05f);
    }
}
