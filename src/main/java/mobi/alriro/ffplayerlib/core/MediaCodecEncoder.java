/*
 * Same encoder, but buffers are looked up one index at a time with the API 21 MediaCodec calls;
 * preparing, encoding, draining and muxing are all inherited unchanged.
 */
package mobi.alriro.ffplayerlib.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * The encoder for API 21 and up, which reaches each codec buffer by its index.
 */
@TargetApi(21)
public class MediaCodecEncoder extends LegacyMediaEncoder {

    public MediaCodecEncoder(int width, int height, int frameRate, int sampleRate, int bitRate) {
        super(width, height, frameRate, sampleRate, bitRate);
    }

    @Override
    protected ByteBuffer inputBuffer(MediaCodec codec, int index) {
        return codec.getInputBuffer(index);
    }

    @Override
    protected ByteBuffer outputBuffer(MediaCodec codec, int index) {
        return codec.getOutputBuffer(index);
    }
}
