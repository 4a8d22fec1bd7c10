/*
 * Holds a track's inclusive project-time range and its segment list, which starts with the
 * constructor's one segment. getSegments returns the list itself, so callers add further segments
 * through it.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * A music track over project time startTime to endTime (ms), playing its segments one after
 * another.
 */
public class TimelineTrack {
    private final List<TimelineSegment> segments = new ArrayList<>();
    private final long startTime;
    private final long endTime;

    public TimelineTrack(TimelineSegment segment, long startTime, long endTime) {
        segments.add(segment);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setMusicRes(MusicRes musicRes) {
        // Nothing reads it back.
    }

    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public List<TimelineSegment> getSegments() {
        return segments;
    }
}
