package mobi.alriro.ffplayerlib.core;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Reads the sound of a media file as 16-bit mono samples at 44100 Hz, the format the recorders
 * write. The file is opened on first use.
 */
public class ClipTiming {
    private String path;
    private FFmpegFrameGrabber grabber;
    private int frameSize;

    public void setPath(String path) {
        release();
        this.path = path;
    }

    /**
     * The started grabber the samples come from, or null when the file has no sound.
     */
    public synchronized FFmpegFrameGrabber getAudioSource() {
        if (grabber == null && path != null) {
            FFmpegFrameGrabber source = new FFmpegFrameGrabber(path);
            source.setSampleRate(44100);
            source.setAudioChannels(1);
            source.setSampleFormat(avutil.AV_SAMPLE_FMT_S16);
            try {
                source.start();
                if (source.hasAudio()) {
                    // One frame is read to learn how many samples a frame holds.
                    Frame frame = source.grabSamples();
                    frameSize = frame == null ? 0 : frame.samples[0].limit();
                    source.setTimestamp(0);
                    grabber = source;
                } else {
                    source.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return grabber;
    }

    public synchronized void seekTo(long time) {
        try {
            if (getAudioSource() != null) {
                grabber.setTimestamp(time * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The next frame of samples, little-endian, or null at the end.
     */
    public synchronized byte[] readSamples() {
        try {
            Frame frame = getAudioSource() == null ? null : grabber.grabSamples();
            if (frame == null || frame.samples == null) {
                return null;
            }
            ShortBuffer samples = (ShortBuffer) frame.samples[0];
            ByteBuffer bytes = ByteBuffer.allocate(samples.remaining() * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(samples.duplicate());
            return bytes.array();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Samples per second, or -1 for a file without sound.
     */
    public double getSampleRate() {
        return getAudioSource() == null ? -1 : grabber.getSampleRate();
    }

    /**
     * Samples per frame.
     */
    public int getFrameSize() {
        getAudioSource();
        return frameSize;
    }

    public synchronized void release() {
        try {
            if (grabber != null) {
                grabber.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        grabber = null;
    }
}
