/*
 * Wraps one decoded image for drawing frame by frame. open() tries the file as an animated GIF
 * first and falls back to a plain bitmap decode, so every later call branches on whether gif is
 * null. getFrame() maps a time to a frame index by walking the per-frame durations, decodes a
 * frame only when the index changes, and recycles the previous one, so at most one extracted frame
 * bitmap is held at a time. recycle() frees that frame and whichever source is held, and the
 * holder is not meant to be used after it.
 */
package android.support.rastermill;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import mobi.alriro.lib.bitmap.BitmapUtil;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Holds the frames of an animated image and hands out the frame shown at a time. An image that
 * only decodes as a still picture becomes one endless frame.
 */
public class FrameSequenceHolder {
    private final GifDrawable gif;
    private Bitmap still;
    private Bitmap frame;
    /**
     * -1 matches no real index, so the first getFrame call on a GIF always decodes a frame.
     */
    private int frameIndex = -1;

    public FrameSequenceHolder(GifDrawable gif) {
        this.gif = gif;
    }

    private FrameSequenceHolder(Bitmap still) {
        this.gif = null;
        this.still = still;
    }

    /** path is a file path when it starts with "/", else an asset path; null if it can't be read. */
    public static FrameSequenceHolder open(Resources res, String path) {
        boolean file = path.startsWith("/");
        try {
            GifDrawable gif = file ? new GifDrawable(path) : new GifDrawable(res.getAssets(), path);
            // A GIF that reports zero frames is treated like a failed decode, and the bitmap path
            // below is tried.
            if (gif.getNumberOfFrames() > 0) {
                return new FrameSequenceHolder(gif);
            }
        } catch (IOException ignored) {
        }
        Bitmap still = file ? BitmapFactory.decodeFile(path) : BitmapUtil.getImageFromAsset(res, path);
        return still == null ? null : new FrameSequenceHolder(still);
    }

    public int getWidth() {
        return gif != null ? gif.getIntrinsicWidth() : still.getWidth();
    }

    public int getHeight() {
        return gif != null ? gif.getIntrinsicHeight() : still.getHeight();
    }

    /** Length of one loop in ms. */
    public long getDuration() {
        return gif != null ? gif.getDuration() : 0;
    }

    /** The frame shown time ms into the animation, looped. It stays valid until another frame is asked for. */
    public Bitmap getFrame(long time) {
        if (gif == null) {
            return still;
        }
        int index = 0;
        int count = gif.getNumberOfFrames();
        long loop = gif.getDuration();
        // A zero loop length would make the modulo divide by zero, so frame 0 is used instead.
        if (loop > 0) {
            // Example: frame durations 100, 100, 100 with a loop of 300 and time 450 leave 150
            // here; 150 ≥ 100 moves to index 1 with 50 left, and 50 < 100 stops, so frame 1 is
            // shown. The count - 1 bound keeps the index inside the frames.
            time %= loop;
            while (index < count - 1 && time >= gif.getFrameDuration(index)) {
                time -= gif.getFrameDuration(index);
                index++;
            }
        }
        // The old frame is recycled before its replacement is fetched, which is why a returned
        // bitmap stays valid only until a different index is asked for.
        if (index != frameIndex) {
            if (frame != null) {
                frame.recycle();
            }
            frame = gif.seekToFrameAndGet(index);
            frameIndex = index;
        }
        return frame;
    }

    public void recycle() {
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
        frameIndex = -1;
        // For a GIF source the still field is never set, so only the drawable needs recycling.
        if (gif != null) {
            gif.recycle();
        } else if (still != null) {
            still.recycle();
            still = null;
        }
    }
}
