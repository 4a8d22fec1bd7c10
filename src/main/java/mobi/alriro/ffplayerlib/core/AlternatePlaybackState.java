/*
 * Only seeks to frame 0 behave differently: setting the same path again reopens the file, which
 * restarts it; every other frame goes through PlaybackState's normal seek.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * For files outside MP4, whose containers may not seek back reliably: a rewind to the start opens
 * the file again instead of seeking.
 */
public class AlternatePlaybackState extends PlaybackState {

    @Override
    public void setPosition(int frame) {
        if (frame == 0) {
            setPath(getPath());
        } else {
            super.setPosition(frame);
        }
    }
}
