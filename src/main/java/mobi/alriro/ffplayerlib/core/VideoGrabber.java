/*
 * Wraps one FFmpegFrameGrabber for a file and tracks the decoder's position by frame index, so
 * seekToFrame can step forward by reading frames instead of seeking. The metadata is read once, on
 * opening; after a failure or release the grabber is null and every read returns nothing. Seeking
 * and grabbing are synchronized on the instance, so two threads can't move the same decoder at
 * once.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.nio.ByteBuffer;

/**
 * Decodes the frames of a video file as RGB_565, unrotated; getRotation() tells how far to turn
 * them clockwise. An unreadable file reports a width of 0 and grabs nothing.
 */
public class VideoGrabber {
    private FFmpegFrameGrabber grabber;
    private int width, height, rotation, frameCount;
    // The index of the frame the next grab gives.
    private int position;
    private double frameRate;
    private long duration;

    public VideoGrabber(String path) {
        grabber = new FFmpegFrameGrabber(path);
        // Frames come out as little-endian RGB 565, two bytes per pixel, which grabFrame and
        // grabBitmap rely on.
        grabber.setPixelFormat(avutil.AV_PIX_FMT_RGB565LE);
        try {
            grabber.start();
            width = grabber.getImageWidth();
            height = grabber.getImageHeight();
            // The display matrix turns counterclockwise.
            rotation = ((int) Math.round(-grabber.getDisplayRotation()) % 360 + 360) % 360;
            frameCount = grabber.getLengthInVideoFrames();
            frameRate = grabber.getVideoFrameRate();
            // getLengthInTime is in microseconds; it is stored as ms.
            duration = grabber.getLengthInTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            // A file that fails to open leaves every value at 0.
            release();
        }
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The next grab gives frame n. A few frames ahead are read through rather than sought.
     */
    public synchronized void seekToFrame(int n) {
        try {
            if (grabber == null || n == position)
                return;
            // A forward step of fewer than 10 frames is decoded through instead of sought.
            if (n > position && n - position < 10) {
                while (position < n && grabber.grabImage() != null)
                    position++;
            } else {
                // Longer or backward jumps use a real seek.
                grabber.setVideoFrameNumber(n);
            }
            position = n;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the next frame into data (width * height * 2 bytes); false at the end.
     */
    public synchronized boolean grabFrame(byte[] data) {
        try {
            Frame frame = grabber == null ? null : grabber.grabImage();
            if (frame == null)
                return false;
            position++;
            ByteBuffer buffer = (ByteBuffer) frame.image[0];
            for (int y = 0; y < height; y++) {
                // Rows are copied one at a time because the decoder's stride can be wider than
                // width * 2 bytes.
                buffer.position(y * frame.imageStride);
                buffer.get(data, y * width * 2, width * 2);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The next frame as a new ARGB_8888 bitmap, or null at the end.
     */
    public Bitmap grabBitmap() {
        if (width <= 0)
            return null;
        byte[] data = new byte[width * height * 2];
        if (!grabFrame(data))
            return null;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Low byte first, as little-endian RGB 565 lays them out.
            int p = (data[2 * i] & 0xff) | (data[2 * i + 1] & 0xff) << 8;
            // Each 5- or 6-bit channel goes to the top bits of its 8-bit channel, so white 0xffff
            // becomes 0xfff8fcf8.
            pixels[i] = 0xff000000 | (p & 0xf800) << 8 | (p & 0x07e0) << 5 | (p & 0x1f) << 3;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The first frame turned upright, or null when the file can't be read.
     */
    public static Bitmap getThumbnail(String path) {
        VideoGrabber grabber = new VideoGrabber(path);
        Bitmap bitmap = grabber.grabBitmap();
        // Released right after the one grab; the rotation stays readable from the field.
        grabber.release();
        if (bitmap == null || grabber.rotation == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(grabber.rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public synchronized void release() {
        try {
            if (grabber != null)
                grabber.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        grabber = null;
    }
}
