/*
 * Wraps one VideoGrabber for a file and converts between ms and frame indices using that file's
 * frame rate. Every getter and seek goes to the grabber, so setPath must be called before any of
 * them.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * The decoder of one video file, shared by the track items cut from it. setPath opens it.
 */
public class PlaybackState {
    private String path;
    private VideoGrabber videoGrabber;

    /**
     * Whether the screen is large enough to show the frames at full size.
     */
    public void setHighQuality(boolean highQuality) {
        // Nothing reads it back.
    }

    public void setPath(String path) {
        // The old decoder is released before the new file opens, so calling setPath twice doesn't
        // leave two open.
        release();
        this.path = path;
        videoGrabber = new VideoGrabber(path);
    }

    public String getPath() {
        return path;
    }

    public VideoGrabber getVideoGrabber() {
        return videoGrabber;
    }

    public int getFrameCount() {
        return videoGrabber.getFrameCount();
    }

    /**
     * ms per frame: 40 for 25 fps.
     */
    public double getFrameInterval() {
        return 1000.0 / videoGrabber.getFrameRate();
    }

    /**
     * Width over height as shown, after the file's own rotation.
     */
    public float getAspectRatio() {
        float ratio = videoGrabber.getVideoWidth() / (float) videoGrabber.getVideoHeight();
        // A 1920 x 1080 file tagged 90 degrees gives 1080 / 1920 = 0.5625.
        return videoGrabber.getRotation() % 180 == 0 ? ratio : 1 / ratio;
    }

    /**
     * Seeks the decoder to a frame.
     */
    public void setPosition(int frame) {
        videoGrabber.seekToFrame(frame);
    }

    /**
     * Seeks the decoder to the frame at time ms.
     */
    public void setOffset(long time) {
        // Rounded to the nearest frame: 1010 ms at 25 fps is 25.25 frames, so frame 25.
        setPosition((int) Math.round(time / getFrameInterval()));
    }

    public void release() {
        if (videoGrabber != null) {
            videoGrabber.release();
        }
    }
}
