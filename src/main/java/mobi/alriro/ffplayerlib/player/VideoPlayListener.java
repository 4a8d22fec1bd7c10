/*
 * Only stop() and playTime() have to be implemented; every other callback defaults to doing
 * nothing.
 */
package mobi.alriro.ffplayerlib.player;

/**
 * What a player tells on the main thread. Times are project ms.
 */
public interface VideoPlayListener {

    default void start() {
    }

    /**
     * Playback reached the end.
     */
    void stop();

    /**
     * progress: thousandths of the project.
     */
    default void playProgress(int progress) {
    }

    /**
     * Every frame tick, and after a seek or preview.
     */
    void playTime(long time, String totalTimeText);

    /**
     * time is ms since the current part's start, passed as a double from a long.
     */
    default void playTimeInPart(int part, double time) {
    }

    default void pause() {
    }

    default void resumePlay() {
    }
}
