/*
 * Robolectric tests that save small photo projects through FfmpegVideoRecorder and
 * MediaCodecVideoRecorder, then inspect both the listener events and the written file.
 * photoProject builds the project and its tone with the ffmpeg helper. save starts a recorder,
 * waits for its stop event and checks the event sequence. addHostEncoders registers pass-through
 * codecs so the MediaCodec path runs on the host. Other tests drive updateSegment and
 * getImageIndex directly with hand-made timelines.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.TestUtil.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.LongConsumer;

import mobi.alriro.lib.filter.gpu.FilterType;

/**
 * Saves a photo project (two pictures and a tone) as ShareActivity does, through both recorders.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void ffmpegSaveHoldsBothPicturesInOrderAndTheFilterOnlyInItsSpan() throws Exception {
        VideoProject project = photoProject(400);
        // Two 400 ms clips make an 800 ms project, and the invert filter covers 120 to 200 ms.
        project.getFilterParts().add(new FilterPart(FilterType.VIDEO_INVERT, 120, 200));
        save(new FfmpegVideoRecorder(project), project);

        FFmpegFrameGrabber grabber = grabber(project.getSavePath());
        assertTrue(grabber.hasAudio());
        List<Integer> colours = new ArrayList<>();
        Frame frame;
        while ((frame = grabber.grabImage()) != null) {
            colours.add(rgb(frame, frame.imageWidth / 2, frame.imageHeight / 2));
        }
        grabber.release();
        assertEquals(project.getFrameCount(), colours.size());
        // Frames are 40 ms apart: frames 3 to 5 (120, 160, 200 ms) lie in the filter's span.
        int[] expected = {Color.RED, Color.RED, Color.RED, Color.CYAN, Color.CYAN, Color.CYAN, Color.RED};
        // Inverted red is cyan. The seventh frame, at 240 ms, is past the filter and red again,
        // and the last frame must be the blue picture.
        for (int i = 0; i < expected.length; i++)
            assertNear(expected[i], colours.get(i));
        assertNear(Color.BLUE, colours.get(colours.size() - 1));
    }

    @Test
    public void mediaCodecSaveMuxesTheDrawnFramesInOrder() throws Exception {
        int frameBytes = addHostEncoders();
        VideoProject project = photoProject(400);
        save(new MediaCodecVideoRecorder(project), project);

        // The host's codec passes the NV12 frames through: the luma planes of red (82) and blue (41).
        byte[] data = Files.readAllBytes(new File(project.getSavePath()).toPath());
        // The pass-through codec copies each 320 by 320 NV12 buffer unchanged, so the file holds
        // at least one full buffer per frame.
        assertTrue(data.length >= project.getFrameCount() * frameBytes);
        // ISO-8859-1 maps each byte to the char of the same value, so runs of bytes can be found
        // with string search.
        String file = new String(data, StandardCharsets.ISO_8859_1);
        assertTrue(file.startsWith(lumaPlane(82)));
        // The last blue plane must come after the last red one, which shows the pictures were
        // muxed in order.
        assertTrue(file.lastIndexOf(lumaPlane(41)) > file.lastIndexOf(lumaPlane(82)));
    }

    @Test
    public void saveEndsWhenTheMusicStartsAfterTimeZero() throws Exception {
        addHostEncoders();
        // Each recorder saves a project whose only music track begins at 200 ms; save's assertions
        // require that it still reaches stop with full progress.
        for (boolean ffmpeg : new boolean[]{true, false}) {
            VideoProject project = photoProject(400);
            TimelineSegment music = project.getMusicTracks().remove(0).getSegments().get(0);
            project.addMusicTrack(new TimelineTrack(music, 200, project.getDuration()));
            save(ffmpeg ? new FfmpegVideoRecorder(project) : new MediaCodecVideoRecorder(project), project);
        }
    }

    @Test
    public void ffmpegSaveReadsEachAudioStepFromItsOwnSegment() throws Exception {
        VideoProject project = photoProject(400);
        List<TimelineSegment> segments = project.getMusicTracks().get(0).getSegments();
        File quiet = new File(tmp.getRoot(), "quiet.m4a");
        ffmpeg("-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "1", quiet.getPath());
        ClipTiming silence = new ClipTiming();
        silence.setPath(quiet.getPath());
        // The tone covers the audio steps at 0 to 232 ms: eleven frames of 1024 samples. Its last
        // step is queued behind a large video frame, and the next step enters the silence.
        segments.set(0, new TimelineSegment(segments.get(0).getClipTiming(), 0, 240));
        // A second of silence from anullsrc follows the shortened tone, so any step read from the
        // wrong segment is quiet; 1080 output makes the video frames large.
        segments.add(new TimelineSegment(silence, 0, 1000));
        project.setVideoInfo(VideoInfo.DPI_1080);
        save(new FfmpegVideoRecorder(project), project);

        ClipTiming saved = new ClipTiming();
        saved.setPath(project.getSavePath());
        int last = 0, at = 0;
        // at counts the samples already read. Each byte pair is a little-endian 16-bit sample, and
        // last keeps the index of the latest sample louder than 1000.
        for (byte[] pcm; (pcm = saved.readSamples()) != null; at += pcm.length / 2)
            for (int i = 0; i < pcm.length; i += 2)
                if (Math.abs((short) (pcm[i] & 255 | pcm[i + 1] << 8)) > 1000)
                    last = at + i / 2;
        saved.release();
        // 11 * 1024 - 512 = 10752, so the tone must reach past the middle of its eleventh step,
        // showing that step was not replaced by silence.
        assertTrue(last > 11 * 1024 - 512);
    }

    @Test
    public void stopMidSaveDeletesThePartialFileWithoutTellingStop() throws Exception {
        // 5000 ms clips make the save long enough to stop it midway.
        VideoProject project = photoProject(5000);
        FfmpegVideoRecorder recorder = new FfmpegVideoRecorder(project);
        File file = new File(project.getSavePath());
        // The save file exists as soon as the recorder is built, so its removal is what the test
        // waits for.
        assertTrue(file.exists());
        Events events = new Events();
        recorder.start(events);
        // More than one event means that start and at least one progress report have arrived.
        waitFor(() -> events.seen.size() > 1);
        recorder.stop();
        waitFor(() -> !file.exists());
        // The pause and the idle main looper let any late callbacks run before the event list is
        // checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.seen.contains("stop"));
        // The last event is a progress below 1000, so the save never completed.
        assertTrue((Integer) events.seen.get(events.seen.size() - 1) < 1000);
    }

    @Test
    public void musicSegmentIsPickedAtAndAcrossSegmentEnds() throws Exception {
        VideoProject project = photoProject(3000);
        project.getMusicTracks().clear();
        List<String> seeks = new ArrayList<>();
        // Segment A plays clip time 0 to 3000 from track time 1000, so it ends at 4000; B then
        // plays clip time 500 to 2000 and ends at 6000.
        TimelineTrack track = new TimelineTrack(new TimelineSegment(new SeekLog("A", seeks), 0, 3000), 1000, 6000);
        track.getSegments().add(new TimelineSegment(new SeekLog("B", seeks), 500, 2000));
        project.addMusicTrack(track);
        FfmpegVideoRecorder ffmpeg = new FfmpegVideoRecorder(project);
        // Trace: 1000 seeks A to 0; 4000 stays in A; 4001 enters B at 500 + 1; 6000 and 6001 log
        // nothing; 5000 re-enters B at 500 + 1000; 500 logs nothing. Moving within the current
        // segment logs no seek.
        List<String> expected = Arrays.asList("A0", "B501", "B1500");
        // 4000 ends A, 6000 ends B and the track; 6001 and 500 lie outside it.
        for (LongConsumer update : new LongConsumer[]{ffmpeg::updateSegment, new MediaCodecVideoRecorder(project)::updateSegment}) {
            seeks.clear();
            for (long t : new long[]{1000, 4000, 4001, 6000, 6001, 5000, 500})
                update.accept(t);
            assertEquals(expected, seeks);
        }
        ffmpeg.release();
    }

    @Test
    public void imageIndexFollowsClipEnds() {
        VideoProject project = new VideoProject();
        // Clip ends are exclusive: 1000 already belongs to the second clip, and 1500, the
        // project's end, stays on the last index.
        project.addClip(new ImageClip(null, 1000));
        project.addClip(new ImageClip(null, 500));
        long[] times = {0, 999, 1000, 1499, 1500};
        int[] indices = {0, 0, 1, 1, 1};
        for (int i = 0; i < times.length; i++)
            assertEquals(indices[i], project.getImageIndex(times[i]));
    }

    /** The host lists the encoders, as a phone with hardware encoders does; returns their buffer size. */
    private static int addHostEncoders() {
        // One YUV 4:2:0 frame of 320 by 320 is 320 * 320 * 3 / 2 = 153600 bytes.
        int frameBytes = 320 * 320 * 3 / 2;
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            // The registered codec copies each input buffer to its output unchanged.
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, (in, out) -> out.put(in)));
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder codec = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(format).setIsEncoder(true);
            // Only the video encoder advertises the semi-planar (NV12) colour format.
            if (mime.startsWith("video"))
                codec.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar});
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime).setIsEncoder(true).setCapabilities(codec.build()).build());
        }
        return frameBytes;
    }

    private VideoProject photoProject(long clipTime) throws Exception {
        File tone = new File(tmp.getRoot(), "tone.m4a");
        // A one-second 440 Hz sine made by ffmpeg's lavfi source.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=1", tone.getPath());
        VideoProject project = new VideoProject();
        project.setVideoInfo(VideoInfo.DPI_320);
        for (int colour : new int[]{Color.RED, Color.BLUE}) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            project.addClip(new ImageClip(bitmap, clipTime));
        }
        ClipTiming music = new ClipTiming();
        music.setPath(tone.getPath());
        // The tone's first second plays from time 0 across the whole project.
        project.addMusicTrack(new TimelineTrack(new TimelineSegment(music, 0, 1000), 0, project.getDuration()));
        return project;
    }

    /** Runs a whole save: start, then progress rising to 1000 once per frame, then stop. */
    private static void save(RecorderBase recorder, VideoProject project) throws Exception {
        Events events = new Events();
        recorder.start(events);
        waitFor(() -> events.seen.contains("stop"));
        // Expected shape: start, then one progress report per frame, then stop. Progress begins at
        // index 1, and each report must exceed the one before it.
        List<Object> seen = events.seen;
        assertEquals("start", seen.get(0));
        assertEquals("stop", seen.get(seen.size() - 1));
        assertEquals(project.getFrameCount() + 2, seen.size());
        for (int i = 2; i < seen.size() - 1; i++)
            assertTrue((Integer) seen.get(i) > (Integer) seen.get(i - 1));
        assertEquals(1000, seen.get(seen.size() - 2));
    }

    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red, each with a tolerance of 40; alpha is
        // ignored.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 255, (actual >> shift) & 255, 40);
    }

    private static String lumaPlane(int y) {
        // One luma plane of the 320 by 320 frame is a run of the same byte, matched against the
        // ISO-8859-1 text of the file.
        char[] plane = new char[320 * 320];
        Arrays.fill(plane, (char) y);
        return new String(plane);
    }

    /**
     * Records callbacks in arrival order. An onError call adds "error", which breaks save's count
     * and ordering checks.
     */
    private static class Events implements CodingListener {
        final List<Object> seen = new ArrayList<>();

        public void start() { seen.add("start"); }

        public void stop() { seen.add("stop"); }

        public void onError() { seen.add("error"); }

        public void codingProgress(int progress) { seen.add(progress); }
    }

    /**
     * Logs each seek as its name plus the time instead of reading audio, so segment choice can be
     * checked without a file.
     */
    private static class SeekLog extends ClipTiming {
        private final String name;
        private final List<String> seeks;

        SeekLog(String name, List<String> seeks) {
            this.name = name;
            this.seeks = seeks;
        }

        @Override
        public void seekTo(long time) {
            seeks.add(name + time);
        }
    }
}
