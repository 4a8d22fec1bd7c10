/*
 * An immutable value that ties a clip's timing to the stretch of it that one track plays; nothing
 * is checked, so a negative or overlong duration is kept as given.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * The piece of a sound clip that a track plays: duration ms from startTime ms into the clip.
 */
public class TimelineSegment {
    private final ClipTiming clipTiming;
    private final long startTime;
    private final long duration;

    public TimelineSegment(ClipTiming clipTiming, long startTime, long duration) {
        this.clipTiming = clipTiming;
        this.startTime = startTime;
        this.duration = duration;
    }

    public ClipTiming getClipTiming() {
        return clipTiming;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }
}
