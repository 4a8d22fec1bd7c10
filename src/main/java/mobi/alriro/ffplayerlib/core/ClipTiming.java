/*
 * Decodes one file's audio through a lazily started grabber subclass whose grabSamples scales
 * every frame by the volume and adds another ClipTiming's samples over a set stretch. Both
 * readSamples and a recorder reading the grabber directly therefore get the processed sound.
 * position counts this clip's samples to bound the mix. The mixed clip is read through take(),
 * which keeps leftover samples between frames, and seekTo moves both clips together. Most methods
 * share one lock, and setPath releases the grabber so that the next call reopens the file.
 */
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
    /**
     * Largest sample count seen in the two probe frames; it stays 0 until a file with sound has
     * been opened.
     */
    private int frameSize;
    private float volume = 1;
    // A sound added into this one's samples: its time is this one's plus mixOffset (ms), up to this
    // one's time mixEnd.
    private ClipTiming mix;
    private long mixOffset, mixEnd;
    // This sound's next sample, counted from the start of the file.
    private long position;
    // Samples read ahead when this sound is mixed into another.
    private short[] ahead = new short[0];
    private int aheadIndex;

    public void setPath(String path) {
        release();
        this.path = path;
    }

    /**
     * The started grabber the samples come from, or null when the file has no sound.
     */
    public synchronized FFmpegFrameGrabber getAudioSource() {
        // A failed start leaves grabber null, so the next call tries to open the file again.
        if (grabber == null && path != null) {
            FFmpegFrameGrabber source = new FFmpegFrameGrabber(path) {
                // Every read of the samples, the recorders' or readSamples', comes out at the
                // volume with the mixed sound added; the first read below only measures a frame.
                @Override
                public Frame grabSamples() throws Exception {
                    Frame frame = super.grabSamples();
                    // Comparing with the current grabber also leaves frames from a grabber that
                    // has since been released untouched, and keeps them from advancing position.
                    if (frame != null && frame.samples != null && ClipTiming.this.grabber == this)
                        scaleAndMix((ShortBuffer) frame.samples[0]);
                    return frame;
                }
            };
            // Resampling to 44100 Hz mono signed 16-bit makes the samples shorts in a ShortBuffer,
            // which the casts below depend on.
            source.setSampleRate(44100);
            source.setAudioChannels(1);
            source.setSampleFormat(avutil.AV_SAMPLE_FMT_S16);
            try {
                source.start();
                if (source.hasAudio()) {
                    // Two frames are read to learn how many samples a frame holds: a resampled
                    // file's first frame comes out short.
                    for (int i = 0; i < 2; i++) {
                        Frame frame = source.grabSamples();
                        frameSize = Math.max(frameSize, frame == null ? 0 : frame.samples[0].limit());
                    }
                    // Rewinds after the probe so real reads start at time 0; position is still 0
                    // because the probe reads were not counted.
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
                // Grabber timestamps are in microseconds, and time is in ms.
                grabber.setTimestamp(time * 1000);
                // Example: 1500 ms gives sample 1500*44100/1000 = 66150.
                position = time * 44100 / 1000;
                // Marking the read-ahead as used up drops samples from before the seek.
                aheadIndex = ahead.length;
                // The mixed clip seeks to its own time: with offset -2000 and time 500 it goes to
                // 0, not -1500.
                if (mix != null)
                    mix.seekTo(Math.max(0, time + mixOffset));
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
            // Two bytes per sample; duplicate() reads the samples without moving the frame
            // buffer's position.
            ByteBuffer bytes = ByteBuffer.allocate(samples.remaining() * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(samples.duplicate());
            return bytes.array();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales the samples: 0.5 halves them.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Adds other's samples, at its own volume, into this sound's up to this one's time end (ms);
     * other's time is this one's plus offset.
     */
    public void setMix(ClipTiming other, long offset, long end) {
        mix = other;
        mixOffset = offset;
        mixEnd = end;
    }

    private void scaleAndMix(ShortBuffer samples) {
        int start = samples.position(), count = samples.limit() - start;
        // Number of samples still allowed to mix: mixEnd 2000 ms is sample 88200, so at position
        // 87000 a 1024-sample frame mixes all 1024, at 88000 only 200, and past 88200 none.
        int mixed = mix == null ? 0 : (int) Math.max(0, Math.min(count, mixEnd * 44100 / 1000 - position));
        // take() advances the mixed clip only by the samples used, which keeps it in step with
        // this one.
        short[] other = mix == null ? null : mix.take(mixed);
        for (int i = 0; i < count; i++) {
            // The volume applies to this clip only; the other clip's samples come through its own
            // grabSamples and are already at its volume.
            float value = samples.get(start + i) * volume + (i < mixed ? other[i] : 0);
            // Clamped to the short range, so loud sums saturate instead of wrapping around.
            samples.put(start + i, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value)));
        }
        // position advances by the whole frame, whether or not it was mixed.
        position += count;
    }

    /**
     * The next count samples, read ahead frame by frame; silence past the end.
     */
    private synchronized short[] take(int count) {
        short[] out = new short[count];
        for (int filled = 0; filled < count; ) {
            // When the read-ahead is used up, another frame is decoded through this clip's own
            // scaling and mixing.
            if (aheadIndex == ahead.length) {
                byte[] bytes = readSamples();
                // At the end of the file the rest of out stays zero, which is silence.
                if (bytes == null)
                    break;
                ahead = new short[bytes.length / 2];
                ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(ahead);
                aheadIndex = 0;
            }
            // Copies as much as both the request and the buffered frame allow; anything left in a
            // larger frame waits for the next call.
            int n = Math.min(count - filled, ahead.length - aheadIndex);
            System.arraycopy(ahead, aheadIndex, out, filled, n);
            filled += n;
            aheadIndex += n;
        }
        return out;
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
        // Opens the file if needed, so that frameSize has been measured before it is returned.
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
        // grabber is cleared even when release throws.
        grabber = null;
    }
}
