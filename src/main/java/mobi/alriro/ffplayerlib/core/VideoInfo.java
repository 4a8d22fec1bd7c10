/*
 * Preset instances carry baseSize and bitRate and no path; path-built instances carry a path and 0
 * for both, so getName and isAlternate need the path form.
 */
package mobi.alriro.ffplayerlib.core;

import java.io.File;
import java.util.Locale;

/**
 * Either an output quality preset (DPI_*: the short side of the output and its bitrate) or a
 * video picked in the gallery.
 */
public class VideoInfo {
    public static final VideoInfo DPI_320 = new VideoInfo(320, 800000);
    public static final VideoInfo DPI_480 = new VideoInfo(480, 1500000);
    public static final VideoInfo DPI_640 = new VideoInfo(640, 2500000);
    public static final VideoInfo DPI_720 = new VideoInfo(720, 4000000);
    public static final VideoInfo DPI_1080 = new VideoInfo(1080, 8000000);

    public final int baseSize;
    public final int bitRate;
    private String path;

    private VideoInfo(int baseSize, int bitRate) {
        this.baseSize = baseSize;
        this.bitRate = bitRate;
    }

    public VideoInfo(String path) {
        this(0, 0);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return new File(path).getName();
    }

    /**
     * Files outside MP4 play through AlternatePlaybackState.
     */
    public boolean isAlternate() {
        // Lower-cased first, so .MP4 counts as MP4.
        return !path.toLowerCase(Locale.US).endsWith(".mp4");
    }
}
