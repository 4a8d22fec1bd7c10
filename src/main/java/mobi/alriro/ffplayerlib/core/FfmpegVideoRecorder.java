/*
 * Renders a VideoProject's image clips into frames and writes them, together with the project's
 * music, through an FFmpegFrameRecorder to the project's save path. The constructor sizes the
 * frame and opens the recorder, so it runs before start(). start() launches two threads joined by
 * a one-slot queue. encodeFrames draws each frame, copies its RGB_565 pixels into a fresh array
 * and queues it, interleaves audio messages that name the current music segment, and queues an end
 * message last. The consumer writes each message to the recorder and calls release() on the end
 * message. stop() only clears running, which ends the frame loop early and makes release() delete
 * the output.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class FfmpegVideoRecorder extends RecorderBase {
    /**
     * Set by start(); its start, progress and stop callbacks are each posted through handler.
     */
    CodingListener listener;
    Canvas canvas;
    /**
     * Built with capacity one, so put() on the encode thread blocks until the consumer has taken
     * the previous message, keeping at most one message waiting.
     */
    private BlockingQueue<CodingMessage> messageQueue;
    private volatile boolean running;
    private Thread encodeThread;
    private Thread queueThread;
    /**
     * Milliseconds per video frame, from the project; currentTime advances by it once per frame.
     */
    private double frameDuration;
    private long totalDuration;
    /**
     * Handler() binds to the looper of the constructing thread, so listener callbacks run there
     * and that thread needs a looper.
     */
    private Handler handler = new Handler();
    private Paint paint;
    /**
     * The music segment audio is read from; null when no track covers the current audio time.
     */
    private TimelineSegment currentSegment;
    // One AAC frame at 44100 Hz until a segment with sound sets its own, so audioTime also moves
    // on through time that no such segment covers.
    private double msPerAudioFrame = 1024 * 1000.0 / 44100;
    /**
     * Stays true when the project has no audio, which skips every audio step in encodeFrames.
     */
    private boolean frameOnly = true;
    /**
     * Reused for every frame's pixel copy; each queued message gets its own clone of it.
     */
    private byte[] pixelBuffer;

    private FFmpegFrameRecorder frameRecorder;

    public FfmpegVideoRecorder(VideoProject project) {
        this.project = project;
        initRecorder();
        messageQueue = new LinkedBlockingDeque<>(1);
    }

    private void initRecorder() {
        paint = new Paint();
        project.prepare();
        // encodeFrames starts with index 0, so clip 0 is never reloaded there and this bitmap is
        // what frame 0 draws.
        sourceFrame = project.getClip(0).getBitmap();
        frameDuration = project.getFrameDuration();
        totalDuration = project.getDuration();
        VideoInfo videoInfo = project.getVideoInfo();
        float ar = project.getAspectRatio();

        // A base size of 720 with ratio 1.7778 gives 1280 × 720; ratio 0.5625 gives 720 × 1280.
        if (ar > 1) {
            frameWidth = (int) (videoInfo.baseSize * ar);
            frameHeight = videoInfo.baseSize;
        } else {
            frameHeight = (int) (videoInfo.baseSize / ar);
            frameWidth = videoInfo.baseSize;
        }

        // RGB_565 frames use two bytes per pixel
        pixelBuffer = new byte[frameWidth * frameHeight * 2];

        frameRecorder = new FFmpegFrameRecorder(project.getSavePath(), frameWidth, frameHeight);

        if (project.getAudioCount() > 0) {
            frameOnly = false;
        }
        // Mono at 44100 Hz, the same rate the default msPerAudioFrame step assumes.
        frameRecorder.setSampleRate(44100);
        // A frame time of 40 gives fm = 25.
        double fm = 1000.0 / frameDuration;
        frameRecorder.setFrameRate(fm);
        frameRecorder.setFormat(project.getVideoFormat());
        frameRecorder.setVideoBitrate(videoInfo.bitRate);
        frameRecorder.setVideoQuality(6.0);
        frameRecorder.setAudioChannels(1);
        frameRecorder.start();
    }

    @Override
    public void start(CodingListener listener) {
        this.listener = listener;
        // Set before the encode thread starts, so the frame loop sees it true on its first check.
        running = true;
        encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    encodeFrames();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "VideoCodeingThread");
        encodeThread.setPriority(Thread.MAX_PRIORITY);
        encodeThread.start();

        queueThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Takes messages in queue order and leaves only on an end message; an interrupt is
                // printed and the loop waits again.
                while (true) {
                    try {
                        CodingMessage message = messageQueue.take();

                        if (message.type == CodingMessage.TYPE_END) {
                            // release() runs on this consumer thread, after every earlier message
                            // has been written.
                            release();
                            break;
                        }

                        if (message.type == CodingMessage.TYPE_VIDEO) {
                            // Every video message carries its own copy of pixelBuffer, so the next
                            // frame's copy can't overwrite it before this write.
                            synchronized(message.data) {
                                frameRecorder.record(message.data);
                            }
                        } else if (message.type == CodingMessage.TYPE_AUDIO) {
                            // The source is set and recorded under one lock on frameRecorder, so
                            // another thread holding that lock can't come between the two calls.
                            synchronized (frameRecorder) {
                                frameRecorder.setAudioSource(message.clip.getAudioSource());
                                frameRecorder.recordAudio();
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

    @Override
    public void stop() {
        running = false;
    }

    /**
     * Producer: for each of getFrameCount() frames it picks the clip at currentTime, draws it and
     * queues a pixel copy. Every tenth frame it also queues up to ten audio steps. After the loop
     * it queues the remaining audio up to the project duration, then the end message. Each put
     * blocks on the one-slot queue, so this thread runs at the writer's pace.
     */
    private void encodeFrames() {
        if (listener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.start();
                }
            });
        if (VideoProject.analytics != null) {
            VideoProject.analytics.logCustom("Share", "recorder thread", "iniData");
        }
        currentTime = 0;
        long audioTime = 0;
        final int totalFrames = project.getFrameCount();

        int i = 0, index = 0;
        while (running && i < totalFrames) {
            try {
                // The clip bitmap is fetched only when the clip index at currentTime changes;
                // otherwise the last one is drawn again.
                int segIdx = project.getImageIndex((long) currentTime);

                if (segIdx != index) {
                    index = segIdx;
                    sourceFrame = project.getClip(index).getBitmap();
                }

                CodingMessage message = null;
                // With a null sourceFrame, drawFrame returns without drawing and outputBitmap is
                // left as it was; that content is copied and queued.
                drawFrame(sourceFrame, i);
                message = new CodingMessage();

                synchronized (pixelBuffer) {
                    // copyPixelsToBuffer fills the wrapped array from position 0; w × h × 2 bytes
                    // fits the RGB_565 outputBitmap exactly.
                    ByteBuffer dstBuffer = ByteBuffer.wrap(pixelBuffer);
                    outputBitmap.copyPixelsToBuffer(dstBuffer);
                    message.type = CodingMessage.TYPE_VIDEO;
                    message.data = pixelBuffer.clone();
                }

                messageQueue.put(message);

                i++;

                project.getFrameDuration();

                // Video clock in milliseconds: at frameDuration 40, frame 25 starts at 1000.
                currentTime += frameDuration;

                // every 10 video frames, interleave up to 10 audio chunks
                if (!frameOnly && i % 10 == 0) {
                    // Ten audio steps at the default 23.22 cover about 232 while ten frames at 40
                    // cover 400, so audio falls behind and the loop after the frame loop queues
                    // the rest.
                    for (int j = 0; j < 10; j++) {
                        // ii is audioTime divided by 1000, the unit compared with getDuration()
                        // and passed to updateSegment.
                        long ii = audioTime / 1000;
                        if (ii >= project.getDuration()) {
                            break;
                        }
                        updateSegment(ii);

                        if (currentSegment != null) {
                            message = new CodingMessage();
                            message.type = CodingMessage.TYPE_AUDIO;
                            message.clip = currentSegment.getClipTiming();

                            try {
                                messageQueue.put(message);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // += with a double truncates the sum to long: at the default rate
                        // audioTime runs 0, 23219, 46438, and so on.
                        audioTime += (msPerAudioFrame * 1000);
                    }
                }

                if (listener != null) {
                    // Copied into a local because the posted Runnable runs later and must see this
                    // frame's count, not i's later value.
                    int progress = i;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress per thousand: frame 50 of 200 gives 250.
                            listener.codingProgress(Math.round(((float) progress / totalFrames) * 1000));
                        }
                    });
                }
            } catch (Exception e) {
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
                    message.clip = currentSegment.getClipTiming();

                    try {
                        messageQueue.put(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                audioTime += (msPerAudioFrame * 1000);
            }
        }

        // Queued last, so the consumer has written every earlier message before it calls
        // release().
        CodingMessage message = new CodingMessage();
        message.type = CodingMessage.TYPE_END;

        try {
            messageQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the music segment covering time sec by walking each containing track's segments and
     * summing their durations. On a change of segment it seeks the clip to its start time plus the
     * offset inside the segment. With durations 3000 and 2000 and a track-relative time of 4000,
     * the sums are 3000 and then 5000, so the second segment is chosen with offset 4000 − (5000 −
     * 2000) = 1000. While the segment stays the same, no seek is made and reading continues from
     * where it was.
     */
    public void updateSegment(long sec) {
        if (project.getMusicTracks() != null) {
            boolean found = false;
            long refTime = Math.round(sec);
            for (TimelineTrack track : project.getMusicTracks()) {
                // Every track containing the time is checked; when several match, the last match
                // stays as currentSegment.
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

                                // A sample rate of −1 keeps the previous step size; otherwise the
                                // step becomes frame size over sample rate, times 1000.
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

            // If no track covers the time, no audio message is sent for that step, but audioTime
            // still advances. If getMusicTracks() is null, currentSegment is left unchanged.
            if (!found) {
                currentSegment = null;
            }
        }
    }

    /**
     * Draws the frame, as returned by prepareFrame(source, false), scaled to fill the whole canvas
     * without keeping its aspect ratio, then passes the canvas to onCanvasReady.
     */
    private void drawFrame(Bitmap frame, int frameNum) {
        Bitmap source = frame;
        if (source == null) {
            return;
        }

        // A new bitmap for every frame; RGB_565 matches the two bytes per pixel in pixelBuffer.
        outputBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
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
     * Stops the recorder, rewinds every distinct playback state and each music track's first
     * segment, then either deletes the output (after stop()) or posts listener.stop().
     */
    @Override
    public void release() {
        // Nulled after stop() so that a second release() skips it.
        if(frameRecorder != null) {
            frameRecorder.stop();
            frameRecorder = null;
        }

        if (VideoProject.analytics != null) {
            VideoProject.analytics.logCustom("Share", "recorder thread", "finish");

        }

        // indexOf compares with equals, so each distinct state is reset once.
        List<PlaybackState> states = new ArrayList<>();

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

        // running is still true here only if the frame loop ran to the end; false means stop() was
        // called, and the part-written file is removed after the recorder has been stopped.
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
     * One queue entry; type defaults to TYPE_END, so a message whose type is never set ends the
     * consumer.
     */
    public static class CodingMessage {
        public final static int TYPE_END = 3;
        public final static int TYPE_VIDEO = 1;
        public final static int TYPE_AUDIO = 2;
        public int type = TYPE_END;
        /**
         * Pixel copy for a video message; not set for the other types.
         */
        public byte[] data;
        // The sound an audio message is read from, as chosen when it was queued.
        public ClipTiming clip;
    }
}
