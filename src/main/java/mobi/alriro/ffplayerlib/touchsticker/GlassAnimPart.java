/*
 * Particles live 1.2 s and fall; the motion matches BoneAnimPart exactly.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Glasses tumbling down.
 */
public class GlassAnimPart extends AbsTouchAnimPart {

    public GlassAnimPart() {
        super("touchanim/icons/img_touch_icon_13.png", 1200, 0.2f, 0.2f, 0.07f);
    }
}
