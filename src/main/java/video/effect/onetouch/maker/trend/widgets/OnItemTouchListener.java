/*
 * A callback for a long press on an item, identified by its id, and for the touch being released
 * afterwards.
 */
package video.effect.onetouch.maker.trend.widgets;

public interface OnItemTouchListener {

    void itemLongClick(int id);

    void itemUp();
}
