/*
 * A thin wrapper around javacv's FFmpegFrameRecorder that keeps the width and height used to
 * describe each raw frame. Configure it with the setters and call start(), then call record() for
 * each picture and recordAudio() for each audio frame, and finish with stop(). Each call catches
 * and prints its own exception, so a failure in one step does not stop later calls. Audio comes
 * from a grabber set with setAudioSource, one frame per recordAudio call.
 */
package mobi.alriro.ffplayerlib.core;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.nio.ByteBuffer;

/**
 * Writes RGB_565 frames and AAC audio through javacv's recorder. The setters are called before start(),
 * which opens the output. Failures are printed, never thrown.
 */
public class FFmpegFrameRecorder {
    private final org.bytedeco.javacv.FFmpegFrameRecorder recorder;
    private final int width;
    private final int height;
    private FFmpegFrameGrabber audioSource;

    public FFmpegFrameRecorder(String path, int width, int height) {
        this.width = width;
        this.height = height;
        // AAC is set in the constructor so it holds whatever order the setters are called in, as
        // long as start has not run.
        recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(path, width, height);
        recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
    }

    /** Audio sample rate. */
    public void setSampleRate(int sampleRate) {
        recorder.setSampleRate(sampleRate);
    }

    /** Frames per second. */
    public void setFrameRate(double frameRate) {
        recorder.setFrameRate(frameRate);
    }

    /** Container format, e.g. "mp4". */
    public void setFormat(String format) {
        recorder.setFormat(format);
    }

    /** Video bitrate. */
    public void setVideoBitrate(int bitRate) {
        recorder.setVideoBitrate(bitRate);
    }

    /** Video quality (quantizer scale). */
    public void setVideoQuality(double quality) {
        recorder.setVideoQuality(quality);
    }

    /** Audio channel count. */
    public void setAudioChannels(int channels) {
        recorder.setAudioChannels(channels);
    }

    /** Opens the output. */
    public void start() {
        try {
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Encodes one RGB_565 frame of width x height x 2 bytes. */
    public void record(byte[] frame) {
        try {
            // Describes the raw bytes: unsigned bytes, two per pixel, a row stride of width*2,
            // little-endian RGB565. A 720x1280 frame therefore needs 1843200 bytes.
            recorder.recordImage(width, height, Frame.DEPTH_UBYTE, 2, width * 2, avutil.AV_PIX_FMT_RGB565LE, ByteBuffer.wrap(frame));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The grabber that recordAudio() reads audio from. */
    public void setAudioSource(FFmpegFrameGrabber source) {
        audioSource = source;
    }

    /** Encodes the next audio frame of the source. */
    public void recordAudio() {
        try {
            // With no source set, or once its audio has ended, nothing is written.
            Frame frame = audioSource == null ? null : audioSource.grabSamples();
            if (frame != null && frame.samples != null)
                recorder.recordSamples(frame.sampleRate, frame.audioChannels, frame.samples);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Finishes the file and frees the recorder. */
    public void stop() {
        try {
            // stop finishes writing the file, then release frees the recorder's native resources.
            recorder.stop();
            recorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
