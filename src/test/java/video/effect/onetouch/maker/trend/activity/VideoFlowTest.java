/*
 * Robolectric tests for the video screens. They cover an empty gallery; the trim screen's
 * thumbnails, play cursor and span handles; the ratio, background and direction options and their
 * arrival in the editor; the trim screen's cleanup when no video is given or the screen is left
 * while it loads; and the rate prompt's feedback path. Most tests start from VideoFlow.pickVideo,
 * a 4 s clip that is red for 2 s and then blue.
 */
package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.activity.VideoFlow.pixel;
import static video.effect.onetouch.maker.trend.activity.VideoFlow.touch;
import static video.effect.onetouch.maker.trend.TestUtil.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.bytedeco.ffmpeg.global.avcodec;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import mobi.alriro.ffplayerlib.core.VideoInfo;
import video.effect.onetouch.maker.trend.R;

/** Picking a video, trimming it and setting its ratio, background and direction (jobs 2 and 3). */
@RunWith(RobolectricTestRunner.class)
public class VideoFlowTest {

    /**
     * Runs before each test. A project left over from an earlier test would be non-null already,
     * and pickVideo's wait would pass too early.
     */
    @Before
    public void reset() throws Exception {
        VideoFlow.reset();
    }

    @Test
    public void emptyGalleryListsNothingAndOpensNothing() {
        // The provider is registered but holds nothing, so the grid is empty and no screen starts.
        HostMediaProvider.register();
        GalleryVideoActivity gallery = Robolectric.buildActivity(GalleryVideoActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.gallery_recycler_view)).getAdapter().getItemCount());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    /**
     * Null means the item has no holder yet; the waitFor that calls this keeps polling until both
     * ends have one.
     */
    private Bitmap thumb(RecyclerView thumbs, int position) {
        RecyclerView.ViewHolder holder = thumbs.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((BitmapDrawable) ((ImageView) holder.itemView).getDrawable()).getBitmap();
    }

    /**
     * A single move jumps straight to the target, at a fixed y of 10 inside the handle view.
     */
    private void drag(View view, float fromX, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, 10);
        touch(view, MotionEvent.ACTION_MOVE, toX, 10);
        touch(view, MotionEvent.ACTION_UP, toX, 10);
    }

    @Test
    public void theTappedVideoIsTrimmedWithThumbnailsAndPlayAndItsChosenSpanGoesToTheEditor() throws Exception {
        TrimVideoActivity trim = VideoFlow.pickVideo();
        assertEquals(1, GalleryVideoActivity.OutVideoInfoList.size());
        VideoInfo picked = GalleryVideoActivity.OutVideoInfoList.get(0);
        assertEquals(new File(trim.getCacheDir(), "clip.mp4").getPath(), picked.getPath());
        assertEquals("clip.mp4", picked.getName());
        RecyclerView thumbs = trim.findViewById(R.id.recycler_view);
        waitFor(() -> thumb(thumbs, 0) != null && thumb(thumbs, 6) != null);
        // Seven thumbnails cover the clip: the first falls in the red half and the last, at index
        // 6, in the blue half.
        assertEquals(7, thumbs.getAdapter().getItemCount());
        assertTrue(near(Color.RED, thumb(thumbs, 0).getPixel(5, 5)));
        assertTrue(near(Color.BLUE, thumb(thumbs, 6).getPixel(5, 5)));
        TextView time = trim.findViewById(R.id.time_txt);
        assertEquals("3 sec", time.getText().toString());

        View cursor = trim.findViewById(R.id.cursor);
        View play = trim.findViewById(R.id.btn_play);
        // The first click plays: after 1000 ms the cursor's left margin has moved past 50 px. The
        // second click pauses, so another second leaves the margin unchanged.
        play.performClick();
        advance(1000);
        int moved = ((FrameLayout.LayoutParams) cursor.getLayoutParams()).leftMargin;
        assertTrue(moved > 50);
        play.performClick();
        advance(1000);
        assertEquals(moved, ((FrameLayout.LayoutParams) cursor.getLayoutParams()).leftMargin);

        // The handles span the 3900 ms over the 320 px screen.
        View handles = trim.findViewById(R.id.trim_video_control_view);
        // The left handle goes to 320×1000/3900 ≈ 82.05 px, which is 1000 ms, and the 2900 ms span
        // reads 2 sec. The right handle then goes to 320×2500/3900 ≈ 205.13 px, which is 2500 ms,
        // and the 1500 ms span reads 1 sec. Together with 3 sec for 3900 ms, this shows the label
        // rounds down to whole seconds.
        drag(handles, 0, 320 * 1000 / 3900f);
        assertEquals("2 sec", time.getText().toString());
        drag(handles, 320, 320 * 2500 / 3900f);
        assertEquals("1 sec", time.getText().toString());
        trim.findViewById(R.id.btn_cut_done).performClick();
        Intent next = shadowOf(trim).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the test instead of matching.
        assertEquals(1000, next.getLongExtra(TrimVideoActivity.START_TIME_KEY, -1));
        assertEquals(2500, next.getLongExtra(TrimVideoActivity.END_TIME_KEY, -1));
        // Done also finishes the trim screen.
        assertTrue(trim.isFinishing());
    }

    @Test
    public void ratioBackgroundAndDirectionChangeThePreviewAndReachTheEditor() throws Exception {
        TrimVideoActivity trim = VideoFlow.pickVideo();
        View play = trim.findViewById(R.id.video_play_view);
        View box = play.findViewById(R.id.draw_sticker_view);
        // The 160×120 clip scaled to the 320 px width is 240 px high. A 1:1 ratio makes the box
        // 320 px, which leaves black at the top middle (160, 5).
        assertEquals(240, box.getHeight());
        trim.findViewById(R.id.btn_trim_scale).performClick();
        trim.findViewById(R.id.btn_canvas_11).performClick();
        advance(100);
        assertEquals(320, box.getHeight());
        assertTrue(near(Color.BLACK, pixel(play, 160, 5)));
        trim.findViewById(R.id.btn_trim_bg).performClick();
        advance(100);
        ((RecyclerView) trim.findViewById(R.id.bg_recyclerview)).getChildAt(0).performClick();
        // The blurred picture fills the bars.
        assertFalse(near(Color.BLACK, pixel(play, 160, 5)));
        trim.findViewById(R.id.btn_trim_direction).performClick();
        trim.findViewById(R.id.btn_direction_right).performClick();
        trim.findViewById(R.id.btn_direction_mirror).performClick();
        advance(100);
        // After turning right and mirroring, red reaches the top band at (160, 5) but not the left
        // edge at (5, 160).
        assertTrue(near(Color.RED, pixel(play, 160, 5)));
        assertFalse(near(Color.RED, pixel(play, 5, 160)));

        // The editor gets the same settings: a square box, rotation 90, the mirror flag and the
        // same pixels.
        VideoActivity editor = VideoFlow.openEditor(trim);
        View editorBox = editor.getPlayView().findViewById(R.id.draw_sticker_view);
        assertEquals(editorBox.getWidth(), editorBox.getHeight());
        assertEquals(90, editor.getPlayView().getNowPart().getRotation());
        assertTrue(editor.getPlayView().getNowPart().isMirror());
        assertTrue(near(Color.RED, pixel(editor.getPlayView(), 160, 5)));
        assertFalse(near(Color.RED, pixel(editor.getPlayView(), 5, 160)));
    }

    @Test
    public void withNoVideoPickedTheTrimScreenClosesItsProgressDialog() throws Exception {
        // With no intent the screen has no video. The test passes once the latest dialog, its
        // progress dialog, stops showing within the wait.
        Robolectric.buildActivity(TrimVideoActivity.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10);
    }

    @Test
    public void leavingTheTrimScreenWhileItLoadsReleasesTheProject() throws Exception {
        VideoFlow.pickVideo();
        List<Throwable> crashes = new ArrayList<>();
        // The default handler is swapped so that crashes on background threads are collected
        // rather than lost. The finally block puts the old handler back for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Grabbers open under avcodec's lock: another decode holding it keeps the loader opening the clip while the screen is left.
        CountDownLatch held = new CountDownLatch(1);
        // The latch makes sure this thread holds avcodec's monitor before the screen is built. It
        // keeps the lock for 1 s.
        Thread decode = new Thread(() -> {
            synchronized (avcodec.class) {
                held.countDown();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        decode.start();
        held.await();
        try {
            // The screen is set up and then torn down at once, while its loader is still blocked
            // on the lock.
            Robolectric.buildActivity(TrimVideoActivity.class).setup().pause().stop().destroy();
            // join waits until the lock is free, and the 500 ms after it give the loader time to
            // carry on and end.
            decode.join();
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Passes only if no thread crashed and the static project was released.
        assertTrue(crashes.isEmpty());
        assertNull(TrimVideoActivity.videoProject);
    }

    @Test
    public void feedbackFromTheRatePromptOffersTheMailApps() throws Exception {
        TrimVideoActivity trim = VideoFlow.pickVideo();
        // The editor was opened once before, so this second time asks to rate the app.
        trim.getSharedPreferences("rate", 0).edit().putInt("checks", 1).commit();
        VideoActivity editor = VideoFlow.openEditor(trim);
        // The negative button leads to feedback: it starts a chooser wrapping an intent of type
        // message/rfc822.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_negative).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }
}
