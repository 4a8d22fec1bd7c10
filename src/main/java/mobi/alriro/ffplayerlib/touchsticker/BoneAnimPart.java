/*
 * Particles live 1.2 s, fall 0.2 heights per second and scatter widely sideways.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Bones tumbling down.
 */
public class BoneAnimPart extends AbsTouchAnimPart {

    public BoneAnimPart() {
        super("touchanim/icons/img_touch_icon_11.png", 1200, 0.2f, 0.2f, 0.07f);
    }
}
