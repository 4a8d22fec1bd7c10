/*
 * Particles live 1 s, scatter sideways fast and sink 0.05 heights per second.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Stars bursting out.
 */
public class StarAnimPart extends AbsTouchAnimPart {

    public StarAnimPart() {
        super("touchanim/icons/img_touch_icon_07.png", 1000, 0.3f, 0.05f, 0.05f);
    }
}
