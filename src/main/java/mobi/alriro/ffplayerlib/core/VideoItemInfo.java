/*
 * An immutable record of a saved video; isAvailable is its only check and asks the file system on
 * each call.
 */
package mobi.alriro.ffplayerlib.core;

import java.io.File;

/**
 * A saved video as the studio lists it. Times are in ms.
 */
public class VideoItemInfo {
    private final String path;
    private final long createTime;
    private final long duration;

    public VideoItemInfo(String path, long createTime, long duration) {
        this.path = path;
        this.createTime = createTime;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isAvailable() {
        File file = new File(path);
        // An empty file counts as missing.
        return file.exists() && file.length() > 0;
    }

    public void setIconLoaded(boolean iconLoaded) {
        // Nothing reads it back.
    }
}
