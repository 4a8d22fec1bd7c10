/*
 * Particles live 2 s, fall 0.15 heights per second and are 0.05 widths wide.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Petals drifting down.
 */
public class PetalAnimPart extends AbsTouchAnimPart {

    public PetalAnimPart() {
        super("touchanim/icons/img_touch_icon_06.png", 2000, 0.1f, 0.15f, 0.05f);
    }
}
