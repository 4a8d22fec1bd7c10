/*
 * Pairs a photo uri, fixed at construction, with a display time that setTime can change later.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.net.Uri;

/**
 * One photo of the selected list: its uri and how long it is shown, in ms.
 */
public class PicItem {
    private Uri uri;
    private long time;

    public PicItem(Uri uri, long time) {
        this.uri = uri;
        this.time = time;
    }

    public Uri getUri() {
        return uri;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
