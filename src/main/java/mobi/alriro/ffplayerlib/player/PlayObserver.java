/*
 * Receives the project time in ms for each step and seek that SlideshowPlayer reports.
 */
package mobi.alriro.ffplayerlib.player;

/**
 * A view that shows the player's frames; told of each frame on the main thread.
 */
public interface PlayObserver {
    void onPlayFrame(long time);
}
