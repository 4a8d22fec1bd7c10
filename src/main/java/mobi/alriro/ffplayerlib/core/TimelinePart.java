/*
 * Holds one inclusive ms range that subclasses attach an effect to, so a part from 1000 to 2000
 * covers time 2000. The empty constructor leaves both ends at 0.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * An effect over a stretch of project time, in ms. Both ends are inside the part.
 */
public abstract class TimelinePart {
    private long startTime;
    private long endTime;

    public TimelinePart() {
    }

    public TimelinePart(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }
}
