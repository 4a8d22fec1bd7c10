/*
 * Drives the editor through VideoFlow into ShareActivity and checks the saved file with JavaCV.
 * The main test trims, adds a filter, a sticker and music, then saves at 640P. It decodes the
 * output frame by frame and measures two test tones to verify the trim, the effects and the volume
 * slider, then checks each share button's intent. ShareActivity.videoProject is static and carries
 * the project from the editor to the save screen. VideoFlow.reset runs before each test so state
 * from earlier flows does not carry over.
 */
package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.activity.VideoFlow.touch;
import static video.effect.onetouch.maker.trend.TestUtil.*;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ShortBuffer;

import mobi.alriro.ffplayerlib.core.TimelinePart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import video.effect.onetouch.maker.trend.R;

/** Saving and sharing (job 13), and leaving the quality dialog or a running save. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** The clip VideoFlow puts on the device. */
    private static String clip() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4").getPath();
    }

    @Before
    public void reset() throws Exception {
        VideoFlow.reset();
    }

    private static Dialog askQuality(VideoActivity editor) {
        // The share button opens the quality dialog, which is then the latest dialog shown.
        editor.findViewById(R.id.btn_share).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks 640P and lets ShareActivity start the save. */
    private static ShareActivity save(VideoActivity editor) {
        askQuality(editor).findViewById(R.id.btn_640p).performClick();
        // Choosing a quality finishes the editor and queues an intent for ShareActivity with
        // SHARE_KEY set to VIDEO.
        assertTrue(editor.isFinishing());
        // peek leaves the intent queued for VideoFlow.open to use.
        Intent next = shadowOf(editor).peekNextStartedActivity();
        assertEquals(ShareActivity.VIDEO, next.getIntExtra(ShareActivity.SHARE_KEY, 0));
        ShareActivity share = VideoFlow.open(editor, ShareActivity.class);
        // 150 ms of looper time let ShareActivity's delayed start of the save run.
        advance(150);
        return share;
    }

    @Test
    public void savesTheTrimmedSpanWithItsEffectsAndMusicThenShares() throws Exception {
        // Trimmed to 1000..3900 ms of the clip: red to 1000 ms, then blue.
        TrimVideoActivity trim = VideoFlow.pickVideo();
        View handles = trim.findViewById(R.id.trim_video_control_view);
        // Drags the left handle from 0 to 320/3.9 px. If the bar is 320 px for the 3.9 s clip,
        // that is 82 px or 1000 ms, so the kept span becomes 1000..3900 ms.
        touch(handles, MotionEvent.ACTION_DOWN, 0, 10);
        touch(handles, MotionEvent.ACTION_MOVE, 320 / 3.9f, 10);
        touch(handles, MotionEvent.ACTION_UP, 320 / 3.9f, 10);
        VideoActivity editor = VideoFlow.openEditor(trim);
        editor.findViewById(R.id.btn_play).performClick();
        editor.findViewById(R.id.btn_effect).performClick();
        // Holds the filter at position 8 for 500 ms during playback, which records one filter
        // part. Its span is read back from the project rather than predicted.
        VideoFlow.hold(editor, R.id.filter_list, 8, 500);
        editor.findViewById(R.id.btn_share).performClick();
        VideoFlow.pickSticker(editor, 3);
        editor.findViewById(R.id.btn_share).performClick();
        VideoFlow.pickMusic(editor, 2);
        slide(editor, 84);
        editor.findViewById(R.id.btn_share).performClick();
        ShareActivity share = save(editor);

        // Taken before the save ends; the same object later gives the save path and the filter and
        // sticker used.
        VideoProject project = ShareActivity.videoProject;
        TextView progress = share.findViewById(R.id.save_progress_text);
        TextView done = share.findViewById(R.id.txt_save_done);
        float[] last = {-1};
        // Each poll parses the percent text and asserts it never goes down. The loop ends when the
        // done text starts with Save to, with 50 ms of looper time per poll.
        waitFor(() -> {
            float now = Float.parseFloat(progress.getText().toString().replace("%", ""));
            assertTrue(now >= last[0]);
            last[0] = now;
            return done.getText().toString().startsWith("Save to");
        }, 50);
        String path = project.getSavePath();
        // The done text uses a full-width colon; the process text uses a plain colon with spaces.
        assertEquals("Save to ：" + path, done.getText().toString());
        assertEquals(100, last[0], 0);
        assertEquals("Save to : " + path, ((TextView) share.findViewById(R.id.process_text)).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_content_layout).getVisibility());

        TimelinePart filter = project.getFilterParts().get(0);
        VideoSticker sticker = project.getStickers().get(0);
        FFmpegFrameGrabber grabber = grabber(path);
        assertTrue(grabber.hasAudio());
        int frames = 0;
        Frame frame;
        while ((frame = grabber.grabImage()) != null) {
            // Time counts 100 ms per decoded frame from the first. The 29 frames expected below
            // give 2.9 s, the length of the 1000..3900 ms span.
            long time = frames++ * 100;
            int corner = rgb(frame, 10, 10);
            int centre = rgb(frame, frame.imageWidth / 2, frame.imageHeight / 2);
            int source = time < 1000 ? Color.RED : Color.BLUE;
            // Outside the filter's span the corner must match the source colour; inside it the
            // corner must differ.
            assertEquals("frame at " + time, !filter.contains(time), near(source, corner));
            // The sticker fades in from its start.
            if (time != sticker.getStartTime())
                assertEquals("frame at " + time, time > sticker.getStartTime(), corner != centre);
        }
        assertEquals(29, frames);
        // restart rewinds, so the audio is read from the start after the video pass.
        grabber.restart();
        int samples = 0;
        while ((frame = grabber.grabSamples()) != null)
            samples += frame.samples[0].limit();
        grabber.release();
        assertTrue(samples > 0);
        // The slider at 84: the clip's tone at its own level, June bug's at 0.32 of its own.
        double clip = level(path, 440) / level(clip(), 440), music = level(path, 262) / level(HomeActivity.dir + "junebug.mp3", 262);
        assertEquals(1, clip, 0.1);
        // The music is judged relative to the clip's gain, with a tolerance of 0.04.
        assertEquals(0.32, music / clip, 0.04);

        // Every share intent must carry this content Uri, built from the app's authority and the
        // saved file's name.
        Uri uri = Uri.parse("content://video.effect.onetouch.maker.trend/external/magovideo/video/" + new File(path).getName());
        // null for the last button: the generic share sets no package.
        String[] packages = {"com.google.android.youtube", "com.whatsapp", "com.facebook.orca", null};
        int[] buttons = {R.id.btn_share_youtube, R.id.btn_share_whatsapp, R.id.btn_share_messager, R.id.btn_share_more};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            assertEquals(packages[i], intent.getPackage());
            assertEquals(uri, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        share.findViewById(R.id.btn_share_ins).performClick();
        // The button before this one opens a dialog; copying its tags starts the share and puts
        // text containing # on the clipboard.
        share.findViewById(R.id.btn_dialog_copy).performClick();
        Intent instagram = shadowOf(share).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(uri, instagram.getParcelableExtra(Intent.EXTRA_STREAM));
        CharSequence tags = ((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText();
        assertTrue(tags.toString().contains("#"));
        share.findViewById(R.id.video_save_done_play).performClick();
        Intent play = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(uri, play.getData());

        // Back to the editor, the slider at 25: the next save has the clip at 0.5 and June bug at its own level.
        share.findViewById(R.id.gallery_bark).performClick();
        editor = VideoFlow.open(share, VideoActivity.class);
        editor.findViewById(R.id.btn_music).performClick();
        // Looper time let the music panel open before the slider is moved.
        advance(100);
        slide(editor, 25);
        editor.findViewById(R.id.btn_share).performClick();
        TextView again = save(editor).findViewById(R.id.txt_save_done);
        waitFor(() -> again.getText().toString().startsWith("Save to"), 50);
        path = project.getSavePath();
        assertEquals(0.5, level(path, 440) / level(clip(), 440), 0.05);
        assertEquals(1, level(path, 262) / level(HomeActivity.dir + "junebug.mp3", 262), 0.1);
    }

    @Test
    public void withoutMusicTheSaveCarriesTheClipsSoundAtTheSlidersLevel() throws Exception {
        VideoActivity editor = VideoFlow.openEditor();
        // With music choice 0 the output must hold no 262 Hz tone, and the slider at 40 must scale
        // the clip to 0.4.
        VideoFlow.pickMusic(editor, 0);
        slide(editor, 40);
        editor.findViewById(R.id.btn_share).performClick();
        ShareActivity share = save(editor);
        TextView done = share.findViewById(R.id.txt_save_done);
        waitFor(() -> done.getText().toString().startsWith("Save to"), 50);
        String path = ShareActivity.videoProject.getSavePath();
        assertEquals(0.4, level(path, 440) / level(clip(), 440), 0.04);
        assertEquals(0, level(path, 262), 0.002);
    }

    /** Lets the music panel's volume slider go at position. */
    private static void slide(VideoActivity editor, int position) {
        SeekBar volume = editor.findViewById(R.id.sounds_seek_bar);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly,
        // as at the end of a drag.
        volume.setProgress(position);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
    }

    /** The amplitude (full scale 1) of the tone of hz in the file's sound over its second second. */
    private static double level(String path, double hz) throws Exception {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        grabber.setSampleRate(44100);
        grabber.setAudioChannels(1);
        grabber.setSampleFormat(avutil.AV_SAMPLE_FMT_S16);
        grabber.start();
        double sin = 0, cos = 0;
        int n = 0;
        Frame frame;
        while (n < 88200 && (frame = grabber.grabSamples()) != null) {
            ShortBuffer samples = (ShortBuffer) frame.samples[0];
            // Starts at the buffer's position. n keeps counting across frames, so the phase of the
            // reference waves stays continuous.
            for (int i = samples.position(); i < samples.limit() && n < 88200; i++, n++) {
                if (n >= 44100) {
                    sin += samples.get(i) * Math.sin(2 * Math.PI * hz * n / 44100);
                    cos += samples.get(i) * Math.cos(2 * Math.PI * hz * n / 44100);
                }
            }
        }
        grabber.release();
        // Fails if the file holds less than two seconds of sound.
        assertEquals(88200, n);
        return 2 * Math.hypot(sin, cos) / 44100 / 32768;
    }

    @Test
    public void cancellingTheQualityDialogStaysInTheEditor() throws Exception {
        VideoActivity editor = VideoFlow.openEditor();
        Dialog quality = askQuality(editor);
        assertTrue(quality.isShowing());
        // cancel acts on the dialog like the back key.
        quality.cancel();
        assertFalse(quality.isShowing());
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // A cancelled dialog hands no project over.
        assertNull(ShareActivity.videoProject);
    }

    @Test
    public void cancellingARunningSaveDeletesThePartialFileAndGoesBack() throws Exception {
        ShareActivity share = save(VideoFlow.openEditor());
        TextView progress = share.findViewById(R.id.save_progress_text);
        // Waits until progress has moved past 0.0, so the save is writing when it is cancelled.
        waitFor(() -> !progress.getText().toString().startsWith("0.0"), 10);
        File file = new File(ShareActivity.videoProject.getSavePath());
        assertTrue(file.exists());
        share.findViewById(R.id.gallery_bark).performClick();
        // Confirms the cancel in the dialog that the back button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_positive).performClick();
        waitFor(() -> !file.exists(), 10);
        // Three seconds of looper time let the delayed return to the editor run.
        advance(3000);
        assertTrue(share.isFinishing());
        assertEquals(VideoActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        // The save must not have finished in the meantime.
        assertFalse(progress.getText().toString().startsWith("100"));
        assertFalse(((TextView) share.findViewById(R.id.txt_save_done)).getText().toString().startsWith("Save to"));
    }

    @Test
    public void aSaveWithNoProjectSaysItFailed() {
        // With no project set, since reset runs first, the save must fail with a toast.
        Robolectric.buildActivity(ShareActivity.class).setup();
        advance(150);
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
    }

    /** The save screen started from the editor at 640P, left before its ffmpeg fallback or once that is writing. */
    private static void leaveTheSave(boolean writing) throws Exception {
        VideoActivity editor = VideoFlow.openEditor();
        askQuality(editor).findViewById(R.id.btn_640p).performClick();
        // Built with an ActivityController instead of VideoFlow.open, so the test can drive pause,
        // stop and destroy itself.
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
        advance(150);
        File file = new File(ShareActivity.videoProject.getSavePath());
        if (writing) {
            TextView progress = share.get().findViewById(R.id.save_progress_text);
            waitFor(() -> !progress.getText().toString().startsWith("0.0"), 10);
        }
        // Tearing the activity down must stop the save and remove its file.
        share.pause().stop().destroy();
        waitFor(() -> !file.exists(), 10);
        // Five seconds of looper time and a real sleep let any delayed post or worker thread
        // finish; none of them may recreate the file or show a toast.
        advance(5000);
        Thread.sleep(300);
        assertFalse(file.exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingARunningSaveStopsItAndDeletesThePartialFile() throws Exception {
        leaveTheSave(true);
    }

    @Test
    public void leavingBeforeTheFfmpegFallbackWritesNoFile() throws Exception {
        leaveTheSave(false);
    }
}
