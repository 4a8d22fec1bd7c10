/*
 * Small particles live 1.5 s, fall 0.2 heights per second and scatter widely.
 */
package mobi.alriro.ffplayerlib.touchsticker;

/**
 * Ticker tape tumbling down.
 */
public class TickerTapeAnimPart extends AbsTouchAnimPart {

    public TickerTapeAnimPart() {
        super("touchanim/icons/img_touch_icon_08.png", 1500, 0.25f, 0.2f, 0.04f);
    }
}
