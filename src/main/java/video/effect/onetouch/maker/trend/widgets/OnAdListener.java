/*
 * A callback pair for an ad being loaded and being closed; implementers must supply both.
 */
package video.effect.onetouch.maker.trend.widgets;

public interface OnAdListener {

    void load();
    void close();

}
