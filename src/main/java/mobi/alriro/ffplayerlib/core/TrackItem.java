/*
 * Describes one video part as a frame range of a shared PlaybackState, plus per-item playback
 * settings. Lengths come from the frame range and that state's frame rate. The settings are plain
 * fields with no range checks.
 */
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.lib.filter.gpu.FilterType;

/**
 * One video part: frames startFrame to endFrame (both included) of a playback state, with its own
 * volume, fades, rotation and flips.
 */
public class TrackItem {
    private final PlaybackState playbackState;
    private final int startFrame;
    private final int endFrame;
    /**
     * Full volume by default.
     */
    private float volume = 1;
    private long fadeIn;
    private long fadeOut;
    private boolean flip;
    private boolean mirror;
    private int rotation;

    public TrackItem(PlaybackState playbackState, int startFrame, int endFrame) {
        this.playbackState = playbackState;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    /**
     * Filters are project parts; a track item itself is never filtered.
     */
    public FilterType getFilterType() {
        return FilterType.NOFILTER;
    }

    /**
     * 0: a video. Track items hold nothing else.
     */
    public int getMediaType() {
        return 0;
    }

    public int getStartFrameIndex() {
        return startFrame;
    }

    public int getFrameLength() {
        // Both ends are included: frames 10 to 59 are 50 frames.
        return endFrame - startFrame + 1;
    }

    /**
     * The length in ms.
     */
    public long getDuration() {
        // Rounded to whole ms: 50 frames at 25 fps, 40 ms each, are 2000 ms. The playback state
        // must have a file open.
        return Math.round(getFrameLength() * playbackState.getFrameInterval());
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public long getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(long fadeIn) {
        this.fadeIn = fadeIn;
    }

    public long getFadeOut() {
        return fadeOut;
    }

    public void setFadeOut(long fadeOut) {
        this.fadeOut = fadeOut;
    }

    /**
     * Upside down.
     */
    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    /**
     * Left to right.
     */
    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * Degrees clockwise, in steps of 90 and not wrapped.
     */
    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
