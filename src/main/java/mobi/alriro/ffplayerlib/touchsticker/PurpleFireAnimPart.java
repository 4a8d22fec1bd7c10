/*
 * The motion matches FireAnimPart, but particles are 0.07 widths wide instead of 0.08.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Purple flames shooting up.
 */
public class PurpleFireAnimPart extends AbsTouchAnimPart {

    public PurpleFireAnimPart() {
        super("touchanim/icons/img_touch_icon_18.png", 800, 0.05f, -0.4f, 0.07f);
    }
}
