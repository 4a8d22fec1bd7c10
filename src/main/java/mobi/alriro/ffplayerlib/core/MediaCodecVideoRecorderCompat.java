/*
 * Feeds the inherited recorder with pictures decoded from the project's track items: each
 * prepareFrame call ignores the bitmap it is given and fits the track frame for currentTime
 * instead, and release also closes the per-file decoders.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;

/**
 * The MediaCodec recorder for video projects (isComplex() false): each frame is taken from the track
 * items at currentTime instead of the image clips.
 */
public class MediaCodecVideoRecorderCompat extends MediaCodecVideoRecorder {

    public MediaCodecVideoRecorderCompat(VideoProject project) {
        super(project);
        // The encode loop draws only while sourceFrame is set; prepareFrame puts the track frame
        // in its place.
        sourceFrame = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    }

    @Override
    public Bitmap prepareFrame(Bitmap src, boolean preview) {
        return super.prepareFrame(grabTrackFrame(), preview);
    }

    @Override
    public void release() {
        super.release();
        releaseGrabbers();
    }
}
