/*
 * Particles live 2.5 s, rise 0.2 heights per second and drift sideways little.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Balloons rising slowly.
 */
public class BalloonAnimPart extends AbsTouchAnimPart {

    public BalloonAnimPart() {
        super("touchanim/icons/img_touch_icon_01.png", 2500, 0.05f, -0.2f, 0.09f);
    }
}
