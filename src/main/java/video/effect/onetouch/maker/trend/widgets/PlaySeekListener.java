/*
 * Implementers get the dragged time and a View visibility constant for the delete button.
 */
package video.effect.onetouch.maker.trend.widgets;

/**
 * Seek callbacks of the play seek bars: the time the user dragged to, and the visibility the
 * delete button should take when a timeline part is (de)selected.
 */
public interface PlaySeekListener {
    void onPlaySeek(long time);

    void onDelButtonState(int visibility);
}
