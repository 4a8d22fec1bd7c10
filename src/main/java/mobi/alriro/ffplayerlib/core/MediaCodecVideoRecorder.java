/*
 * Renders a VideoProject's image clips and music into a video at the project's save path through a
 * platform encoder. It uses ARGB_8888 bitmaps and explicit timestamps. On API 18 or higher the
 * constructor sizes the frame, rounds both sides to multiples of 16 and builds a MediaCodecEncoder
 * on API 21+ or a LegacyMediaEncoder below that; below 18 no encoder is built or called. start()
 * launches the consumer, which prepares the encoder and starts encodeFrames only if that succeeds;
 * the two threads share a one-slot queue. encodeFrames queues drawn frames and, when the project
 * has audio, sample blocks from the segment updateSegment picks, then an end message on which the
 * consumer calls release().
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class MediaCodecVideoRecorder extends RecorderBase {
    CodingListener listener;
    private Canvas canvas;
    private BlockingQueue<CodingMessage> messageQueue;
    private volatile boolean running;
    private Thread encodeThread;
    private Thread queueThread;
    private double frameDuration;
    /**
     * Whole frames per second for the encoder: frameDuration 40 gives 25, and 33.3 gives 30.
     */
    private int framesPerSecond;
    private long totalDuration;
    private Handler handler = new Handler();
    private float scale = 1;
    private Paint paint;
    private TimelineSegment currentSegment;
    // One AAC frame at 44100 Hz until a segment with sound sets its own, so audioTime also moves
    // on through time that no such segment covers.
    private double msPerAudioFrame = 1024 * 1000.0 / 44100;
    private boolean frameOnly = true;

    /**
     * May hold a MediaCodecEncoder on API 21+, which the assignment requires to be usable as a
     * LegacyMediaEncoder.
     */
    private LegacyMediaEncoder encoder;

    public MediaCodecVideoRecorder(VideoProject project) {
        this.project = project;
        // Below API 18 the encoder stays null and paint, frame size and frameOnly keep their
        // defaults.
        if (Build.VERSION.SDK_INT >= 18) {
            initEncoder();
        }
        messageQueue = new LinkedBlockingDeque<>(1);
    }

    @RequiresApi(api = 18)
    private void initEncoder() {
        paint = new Paint();
        project.prepare();
        sourceFrame = project.getClip(0).getBitmap();
        frameDuration = project.getFrameDuration();
        framesPerSecond = (int) Math.round(1000 / frameDuration);
        totalDuration = project.getDuration();
        VideoInfo videoInfo = project.getVideoInfo();
        float ar = project.getAspectRatio();

        if (ar > 1) {
            frameWidth = (int) (videoInfo.baseSize * ar);
            frameHeight = videoInfo.baseSize;
        }
        else {
            frameHeight = (int) (videoInfo.baseSize / ar);
            frameWidth = videoInfo.baseSize;
        }

        // encoder needs dimensions aligned to 16
        if(frameWidth % 16 > 0)
            frameWidth = Math.round(frameWidth / 16.0f) * 16;
        if(frameHeight % 16 > 0)
            frameHeight = Math.round(frameHeight / 16.0f) * 16;

        if (project.getAudioCount() > 0) {
            frameOnly = false;
        }
        // Bit rate scales with pixel count: 720 × 1280 with factor 4 gives 3,686,400.
        int videoBitRate = frameWidth * frameHeight * project.getBitRateFactor();

        int audioSampleRate = frameOnly ? -1 : 44100;

        if (Build.VERSION.SDK_INT >= 21) {
            encoder = new MediaCodecEncoder(frameWidth, frameHeight, framesPerSecond, audioSampleRate, videoBitRate);
        }
        else {
            encoder = new LegacyMediaEncoder(frameWidth, frameHeight, framesPerSecond, audioSampleRate, videoBitRate);
        }
    }

    @Override
    public void start(CodingListener listener) {
        // running is not set here; startEncodeThread sets it once the encoder is prepared.
        this.listener = listener;
        queueThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isImageError = false;
                boolean isSampleError = false;
                if (Build.VERSION.SDK_INT >= 18) {
                    // On failure the encoder is released, onError is posted 300 ms later and the
                    // thread returns, so no frames, no listener.start and no release() follow.
                    if (!encoder.prepare(project.getSavePath())) {
                        encoder.release();
                        Log.i("MyData", "recorder  onError");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError();
                            }
                        }, 300);
                        return;
                    }
                }

                // The producer starts only after a successful prepare, so frames are queued only
                // for a prepared encoder.
                startEncodeThread();

                while (true) {
                    CodingMessage message = null;
                    try {
                        message = messageQueue.take();

                        if (message.type == CodingMessage.TYPE_END) {
                            release();
                            break;
                        }

                        if (message.type == CodingMessage.TYPE_VIDEO) {
                            if (Build.VERSION.SDK_INT >= 18) {
                                // The double timestamp is truncated to long. The flag is set
                                // inside the analytics check, so at most one failed image is
                                // logged, and only when analytics is set.
                                if (!encoder.encodeImage(message.image, (long) message.timestamp) && !isImageError) {
                                    if (VideoProject.analytics != null) {
                                        VideoProject.analytics.logCustom("share", "recorder error", "record image error");
                                        isImageError = true;
                                    }
                                }
                            }
                        } else if (message.type == CodingMessage.TYPE_AUDIO) {
                            if (Build.VERSION.SDK_INT >= 18) {
                                // Failed audio samples follow the same log-once rule.
                                if (!encoder.encodeSample(message.sample, (long) message.timestamp) && !isSampleError) {
                                    if (VideoProject.analytics != null) {
                                        VideoProject.analytics.logCustom("share", "recorder error", "sample image error");
                                        isSampleError = true;
                                    }
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        queueThread.setPriority(Thread.MAX_PRIORITY);
        queueThread.start();
    }

    private void startEncodeThread() {
        running = true;
        encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= 18) {
                        encodeFrames();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "VideoCodeingThread");
        encodeThread.setPriority(Thread.MAX_PRIORITY);
        encodeThread.start();
    }

    @Override
    public void stop() {
        running = false;
    }

    @RequiresApi(api = 18)
    private void encodeFrames() {
        if (VideoProject.analytics != null) {
            VideoProject.analytics.logCustom("Share", "recorder thread 2", "iniData");
        }
        if (listener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.start();
                }
            });
        currentTime = 0;
        int index = 0;
        long audioTime = 0;
        final int totalFrames = project.getFrameCount();

        // t and currentTime advance together: t stamps frames, currentTime picks the clip.
        double t = 0;
        int i = 0;
        while (running && i < totalFrames) {
            try {
                int segIdx = project.getImageIndex((long) currentTime);

                if (index != segIdx) {
                    index = segIdx;
                    sourceFrame = project.getClip(index).getBitmap();
                }

                // drawFrame makes a new bitmap each time, so the one queued here is not drawn over
                // by the next frame; with a null sourceFrame it returns early and the previous
                // bitmap is queued again.
                drawFrame(sourceFrame, i);
                CodingMessage message = new CodingMessage();
                message.type = CodingMessage.TYPE_VIDEO;
                message.image = outputBitmap;
                message.timestamp = t;
                messageQueue.put(message);

                i++;

                // At frameDuration 40, frames are stamped 0, 40, 80 and so on.
                t += frameDuration;

                currentTime = currentTime + frameDuration;
                // every 10 video frames, interleave up to 10 audio chunks
                if (!frameOnly && i % 10 == 0) {
                    // Ten blocks at the default step cover about 232 against 400 for ten frames at
                    // 40, so audio lags and the loop after the frame loop queues the rest.
                    for (int j = 0; j < 10; j++) {
                        long ii = audioTime / 1000;
                        if (ii >= project.getDuration()) {
                            break;
                        }
                        updateSegment(ii);

                        if (currentSegment != null) {
                            message = new CodingMessage();
                            message.type = CodingMessage.TYPE_AUDIO;
                            // Read on this thread right after updateSegment, so any seek it made
                            // comes first, and reads continue in order within one segment.
                            message.sample = currentSegment.getClipTiming().readSamples();
                            message.timestamp = audioTime;

                            try {
                                messageQueue.put(message);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // += with a double truncates to long: 0, 23219, 46438 at the default rate.
                        audioTime += (msPerAudioFrame * 1000);

                    }
                }

                if (listener != null) {
                    // Copied into a local so the posted Runnable reports this frame's count, not
                    // i's later value.
                    int progress = i;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.codingProgress(Math.round(((float) progress / totalFrames) * 1000));
                        }
                    });
                }
            } catch (Exception e) {
                // An exception is printed and the loop goes on; one thrown before i++ retries the
                // same frame.
                e.printStackTrace();
            }
        }
        // Runs even after stop(), queueing the remaining audio up to the project duration before
        // the end message.
        if (!frameOnly) {
            while (audioTime / 1000 < project.getDuration()) {
                updateSegment(audioTime / 1000);
                if (currentSegment != null) {
                    CodingMessage message = new CodingMessage();
                    message.type = CodingMessage.TYPE_AUDIO;
                    message.sample = currentSegment.getClipTiming().readSamples();
                    message.timestamp = audioTime;

                    try {
                        messageQueue.put(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                audioTime += (msPerAudioFrame * 1000);
            }
        }

        try {
            CodingMessage message = new CodingMessage();
            message.type = CodingMessage.TYPE_END;
            messageQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the segment covering the time by summing segment durations along each containing
     * track, and on a change of segment seeks to its start time plus the offset inside it. With
     * durations 3000 and 2000 and time 4000, the second segment wins with offset 1000. The last
     * matching track wins. A sample rate of −1 keeps the previous step size.
     */
    public void updateSegment(long sec) {
        if (project.getMusicTracks() != null) {
            boolean found = false;
            long refTime = Math.round(sec);
            for (TimelineTrack track : project.getMusicTracks()) {
                if (track.contains(refTime)) {
                    long time = refTime - track.getStartTime();
                    long currentTime = 0;
                    Iterator<TimelineSegment> i = track.getSegments().iterator();

                    while (i.hasNext()) {
                        TimelineSegment clip = i.next();
                        currentTime += clip.getDuration();
                        if (time <= currentTime) {
                            found = true;
                            if (currentSegment != clip) {
                                currentSegment = clip;
                                currentTime = currentSegment.getStartTime() + Math.round(time - (currentTime - currentSegment.getDuration()));
                                currentSegment.getClipTiming().seekTo(currentTime);

                                ClipTiming clipTiming = currentSegment.getClipTiming();

                                if (clipTiming.getSampleRate() != -1) {
                                    msPerAudioFrame = clipTiming.getFrameSize() / clipTiming.getSampleRate();
                                    msPerAudioFrame *= 1000;
                                }
                            }
                            break;
                        }
                    }
                }
            }

            if (!found) {
                currentSegment = null;
            }
        }
    }

    /**
     * ARGB_8888 bitmap per frame, filled edge to edge with the source from prepareFrame(source,
     * false), then passed to onCanvasReady; the queued message keeps a reference to it, not a
     * copy.
     */
    private void drawFrame(Bitmap frame, int frameNum) {
        Bitmap source = frame;
        if (source == null) {
            return;
        }

        outputBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(outputBitmap);

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        source = prepareFrame(source, false);

        int width = source.getWidth();
        int height = source.getHeight();

        canvas.drawBitmap(source, new Rect(0, 0, width, height), new RectF(0, 0, w, h), paint);
        onCanvasReady(canvas);
    }

    /**
     * Runs on the consumer thread at the end message: it finishes the encoder and rewinds every
     * distinct playback state and each track's first segment. It then deletes the output if stop()
     * cleared running, or otherwise posts listener.stop().
     */
    @Override
    public void release() {
        if (VideoProject.analytics != null) {
            VideoProject.analytics.logCustom("Share", "recorder thread 2", "finish");
        }
        if (Build.VERSION.SDK_INT >= 18) {
            encoder.finish();
        }
        // Only drops the reference; finish() above runs on API 18+ alone.
        if (encoder != null) {
            encoder = null;
        }
        List<PlaybackState> states = new ArrayList<>();

        // indexOf compares with equals, so each distinct state is reset once.
        for (TrackItem item : project.getTrackItems())
            if (states.indexOf(item.getPlaybackState()) < 0)
                states.add(item.getPlaybackState());

        for (PlaybackState state : states) {
            state.setPosition(0);
            state.setOffset(0);
        }

        if (project.getAudioCount() > 0) {
            for (TimelineTrack track : project.getMusicTracks()) {
                if (track.getSegments() != null && track.getSegments().size() > 0) {
                    track.getSegments().get(0).getClipTiming().seekTo(0);
                }
            }
        }

        // running is still true only when the frame loop finished; false means stop() was called,
        // and the partial file is removed after finish().
        if(!running){
            String mp4Path= project.getSavePath();
            File file = new File(mp4Path);
            if(file.exists()){
                file.delete();
            }
        }else {
            if (listener != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.stop();
                    }
                });
        }
        running = false;
    }

    /**
     * Queue entry: image or sample is the payload, and timestamp is t for video or audioTime for
     * audio; type defaults to TYPE_END.
     */
    public static class CodingMessage {
        public final static int TYPE_END = 3;
        public final static int TYPE_VIDEO = 1;
        public final static int TYPE_AUDIO = 2;
        public int type = TYPE_END;
        public Bitmap image;
        public byte[] sample;
        public double timestamp;
    }

}
