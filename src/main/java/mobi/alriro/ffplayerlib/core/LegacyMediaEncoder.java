/*
 * Turns a sequence of bitmaps and PCM chunks into an MP4 through two MediaCodec encoders that feed
 * one MediaMuxer. Call prepare first, then encodeImage and encodeSample in any interleaving, then
 * finish, which also releases everything. Each encode call queues one input and then drains
 * whatever output is ready. The muxer can start only once every configured encoder has reported
 * its output format, so samples produced before that are copied into pending and written when it
 * starts. Subclasses change only how a buffer index becomes a ByteBuffer.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encodes ARGB bitmaps (as NV12) to H.264 and 16-bit mono PCM to AAC with MediaCodec, muxed into
 * an MP4. Reaches the codec buffers through the buffer arrays of API 18-20.
 */
public class LegacyMediaEncoder {
    /**
     * Every dequeue that may wait uses this 10 ms limit; while ending, drain gives up after 100
     * idle waits, roughly a second.
     */
    private static final long TIMEOUT_US = 10000;

    private final int width, height, frameRate, sampleRate, bitRate;
    private MediaCodec videoCodec, audioCodec;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the codec's output format arrives and muxer.addTrack returns an index.
     */
    private int videoTrack = -1, audioTrack = -1;
    private boolean muxerStarted;
    /**
     * Reused by every drain call, so a sample is copied before it goes into pending; the next
     * dequeue overwrites it.
     */
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    // Samples that come out before the muxer has every track.
    private final List<Object[]> pending = new ArrayList<>();
    /**
     * Scratch buffers sized in prepare and reused for every frame: for 640 x 360, argb holds
     * 230400 ints and yuv 345600 bytes, the Y plane plus half as many chroma bytes.
     */
    private int[] argb;
    private byte[] yuv;

    /**
     * sampleRate -1 means no audio track.
     */
    public LegacyMediaEncoder(int width, int height, int frameRate, int sampleRate, int bitRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
    }

    protected ByteBuffer inputBuffer(MediaCodec codec, int index) {
        return codec.getInputBuffers()[index];
    }

    protected ByteBuffer outputBuffer(MediaCodec codec, int index) {
        return codec.getOutputBuffers()[index];
    }

    public boolean prepare(String outputPath) {
        // A device that lists no encoder for the output can't save here; the caller falls back.
        if (!hasEncoder(MediaFormat.MIMETYPE_VIDEO_AVC) || (sampleRate > 0 && !hasEncoder(MediaFormat.MIMETYPE_AUDIO_AAC)))
            return false;
        try {
            MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // The semi-planar 4:2:0 layout asked for here is the NV12 layout toNv12 writes.
            video.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            video.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            video.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // A key frame every second.
            video.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            videoCodec.configure(video, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            videoCodec.start();
            if (sampleRate > 0) {
                MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
                audio.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                // Audio bitrate is fixed at 64 kbit/s; bitRate applies only to video.
                audio.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
                audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                audioCodec.configure(audio, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                audioCodec.start();
            }
            // Tracks are added later, in drain, as each codec reports its format.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            argb = new int[width * height];
            yuv = new byte[width * height * 3 / 2];
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasEncoder(String mime) {
        // True as soon as one listed encoder supports the MIME type, whether or not it accepts the
        // size or rate asked for later.
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
            if (codec.isEncoder() && Arrays.asList(codec.getSupportedTypes()).contains(mime))
                return true;
        }
        return false;
    }

    /**
     * Encodes a width x height bitmap shown at ms.
     */
    public boolean encodeImage(Bitmap bitmap, long ms) {
        try {
            // Waits up to 10 ms for a free input buffer; false means the frame was dropped, not
            // queued.
            int index = videoCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0)
                return false;
            // The conversion runs only once an input buffer is held, so a dropped frame costs no
            // conversion.
            toNv12(bitmap);
            ByteBuffer buffer = inputBuffer(videoCodec, index);
            // clear resets position and limit so the whole frame is written from offset 0.
            buffer.clear();
            buffer.put(yuv);
            // Presentation time is in microseconds: a frame at 1500 ms is queued at 1500000.
            videoCodec.queueInputBuffer(index, 0, yuv.length, ms * 1000, 0);
            // A non-blocking drain after each frame moves encoded output out as it appears, so the
            // codec keeps free output buffers.
            drain(videoCodec, false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encodes 16-bit mono PCM starting at us, split over as many input buffers as it needs.
     */
    public boolean encodeSample(byte[] pcm, long us) {
        // Also false when prepare ran without audio, that is with a sampleRate that isn't
        // positive.
        if (audioCodec == null || pcm == null)
            return false;
        try {
            for (int offset = 0; offset < pcm.length; ) {
                int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
                // Pieces already queued stay queued; the rest of the chunk is dropped.
                if (index < 0)
                    return false;
                ByteBuffer buffer = inputBuffer(audioCodec, index);
                buffer.clear();
                // A chunk larger than one input buffer is split, each piece taking as much as the
                // buffer has room for.
                int size = Math.min(buffer.remaining(), pcm.length - offset);
                buffer.put(pcm, offset, size);
                // Each piece's time is us plus its sample offset, at two bytes per mono sample: at
                // 44100 Hz a piece starting at byte 8820 is 4410 samples, so 100000 us later.
                audioCodec.queueInputBuffer(index, 0, size, us + offset / 2 * 1000000L / sampleRate, 0);
                offset += size;
                drain(audioCodec, false);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Ends both streams, writes what is left and closes the file.
     */
    public void finish() {
        try {
            // Video is ended and drained to its end of stream before audio.
            for (MediaCodec codec : new MediaCodec[]{videoCodec, audioCodec}) {
                if (codec == null)
                    continue;
                // An empty buffer that carries only the end-of-stream flag; if none comes free
                // within 10 ms, drain still runs and stops at its idle limit.
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0)
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(codec, true);
            }
            // When audio never reported a format, the muxer still starts with the video track
            // alone so that the pending samples are written.
            if (!muxerStarted && videoTrack >= 0)
                startMuxer();
            if (muxerStarted)
                muxer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after a failure too, so the codecs and the muxer are freed either way.
        release();
    }

    public void release() {
        // Each codec has its own try, so a failing stop on one still lets the other be released.
        for (MediaCodec codec : new MediaCodec[]{videoCodec, audioCodec}) {
            try {
                if (codec != null) {
                    codec.stop();
                    codec.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nulled so a second release skips them.
        videoCodec = audioCodec = null;
        if (muxer != null)
            muxer.release();
        muxer = null;
    }

    /**
     * Moves the codec's output into the muxer; to the end of the stream when ending, else only what
     * is ready.
     */
    private void drain(MediaCodec codec, boolean ending) {
        int idle = 0;
        while (true) {
            // The dequeue waits only when ending; otherwise it returns at once with what is ready.
            int index = codec.dequeueOutputBuffer(info, ending ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Each codec reports its format once, before its first real sample, and the track
                // index must exist before any sample is written.
                int track = muxer.addTrack(codec.getOutputFormat());
                if (codec == videoCodec)
                    videoTrack = track;
                else
                    audioTrack = track;
                // The muxer starts when video has a track and audio either has one or is absent.
                if (videoTrack >= 0 && (audioCodec == null || audioTrack >= 0))
                    startMuxer();
            } else if (index >= 0) {
                // Codec-config buffers are skipped because the muxer takes that data from the
                // format given to addTrack; empty buffers, such as a bare end of stream, have
                // nothing to write.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer data = outputBuffer(codec, index);
                    // Narrows the buffer to this sample's bytes, since the codec's buffer can be
                    // larger than the sample.
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    int track = codec == videoCodec ? videoTrack : audioTrack;
                    if (muxerStarted) {
                        muxer.writeSampleData(track, data, info);
                    } else {
                        // The copy is needed because the codec's buffer is handed back just below
                        // and reused; the copy's offset becomes 0.
                        ByteBuffer copy = ByteBuffer.allocate(info.size);
                        copy.put(data).flip();
                        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
                        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
                        pending.add(new Object[]{track, copy, copyInfo});
                    }
                }
                // Every dequeued buffer goes back to the codec, written or not, or the codec would
                // run out of output buffers.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    return;
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && (!ending || ++idle > 100)) {
                return;
            }
        }
    }

    private void startMuxer() {
        muxer.start();
        muxerStarted = true;
        // Written in the order they were produced, so each track's times keep rising.
        writePending();
    }

    private void writePending() {
        for (Object[] sample : pending)
            muxer.writeSampleData((Integer) sample[0], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
        pending.clear();
    }

    /**
     * BT.601 limited range: the Y plane, then U and V interleaved for each 2 x 2 block.
     */
    private void toNv12(Bitmap bitmap) {
        // The bitmap must be exactly width x height, since getPixels reads width pixels per row.
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // Chroma starts right after the Y plane.
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // For white (255, 255, 255): Y = ((56100 + 128) >> 8) + 16 = 235, and U and V both
                // come out 128.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes only from the top-left pixel of each 2 x 2 block, not from an
                // average of the four.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
