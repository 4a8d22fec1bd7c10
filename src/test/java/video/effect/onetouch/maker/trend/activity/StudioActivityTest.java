/*
 * Drives the saved-videos screen under Robolectric. Each test writes clips into the project save
 * folder with ffmpeg, starts the activity through open(), then reads cards through row() and
 * text(), which idle the main looper first so pending layout and binding have run. The listing
 * test calls VideoFlow.reset() and HostMediaProvider.register() before open() so play and share
 * can resolve content URIs. The thumbnail test locks the icon loader's icons field while the list
 * is built and scrolled.
 */
package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.TestUtil.ffmpeg;
import static video.effect.onetouch.maker.trend.TestUtil.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.alriro.ffplayerlib.bitmap.VideoIconLoader;
import mobi.alriro.ffplayerlib.core.VideoProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import video.effect.onetouch.maker.trend.R;

@RunWith(RobolectricTestRunner.class)
public class StudioActivityTest {

    /**
     * Set by open(); every helper reads views from it, so open() must run first.
     */
    private StudioActivity activity;

    /**
     * Starts the activity through its full lifecycle and blocks until loading ends, which shows
     * either an adapter or the visible no-file text. It returns that text view so the empty-folder
     * case can check it.
     */
    private TextView open() throws InterruptedException {
        activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        TextView noFile = activity.findViewById(R.id.studio_no_file_text);
        waitFor(() -> list().getAdapter() != null || noFile.getVisibility() == View.VISIBLE);
        return noFile;
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    /**
     * Finds the card bound at an adapter position, where id 0 means the whole card rather than a
     * child. findViewHolderForAdapterPosition returns null for positions not laid out, so callers
     * only ask for visible rows.
     */
    private View row(int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View card = list().findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? card : card.findViewById(id);
    }

    /**
     * Encodes a solid red 64x64 clip of the given length, then sets its modified time, which the
     * screen sorts by and prints. The time is set after encoding because writing the file would
     * replace it.
     */
    private File video(String name, int seconds, long time) throws Exception {
        File file = new File(VideoProject.getSaveFolder(), name);
        file.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=64x64:d=" + seconds, file.getPath());
        file.setLastModified(time);
        return file;
    }

    @Test
    public void listsPlaysSharesAndDeletesSavedVideos() throws Exception {
        VideoFlow.reset();
        HostMediaProvider.register();
        // b.mp4 gets the later time, so it is expected at position 0 although it is written
        // second, which shows newest-first order.
        File older = video("a.mp4", 2, 1500000000000L);
        File newer = video("b.mp4", 1, 1600000000000L);
        open();
        assertEquals(2, list().getAdapter().getItemCount());
        // Equal tops, and the first card ending left of the second, show the two cards side by
        // side in one row.
        assertEquals(row(0, 0).getTop(), row(1, 0).getTop());
        assertTrue(row(0, 0).getRight() <= row(1, 0).getLeft());
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        assertEquals(date.format(newer.lastModified()), text(0, R.id.studio_time_text));
        // Durations print as minutes:seconds, so the 1 s clip shows 00:01.
        assertEquals("00:01", text(0, R.id.video_time_text));
        assertEquals(date.format(older.lastModified()), text(1, R.id.studio_time_text));
        assertEquals("00:02", text(1, R.id.video_time_text));

        // Tapping the icon selects the card and reveals its play, share and delete buttons.
        row(0, R.id.img_studio_icon).performClick();
        assertEquals(View.VISIBLE, row(0, R.id.studio_selected_layout).getVisibility());
        row(0, R.id.btn_studio_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content://video.effect.onetouch.maker.trend/external/magovideo/video/b.mp4", play.getDataString());
        row(0, R.id.btn_studio_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share must hand over the same content URI that play opened.
        assertEquals(play.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        row(0, R.id.btn_studio_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion and list refresh posted by the dialog finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertEquals(1, list().getAdapter().getItemCount());
        // The remaining row is the older 2 s clip.
        assertEquals("00:02", text(0, R.id.video_time_text));
    }

    @Test
    public void emptyFolderShowsNoFileText() throws Exception {
        TextView noFile = open();
        assertEquals(View.VISIBLE, noFile.getVisibility());
        assertEquals("No saved videos yet", noFile.getText().toString());
    }

    @Test
    public void aCardReusedForAnEmptyVideoShowsNoThumbnail() throws Exception {
        VideoFlow.reset();
        File video = video("0.mp4", 1, 1600000000000L);
        // Files 1 to 5 are copies of the real clip and 6 to 11 are empty. Each is one second older
        // than the last, so newest-first order puts them at positions 1 to 11 after 0.mp4.
        for (int i = 1; i < 12; i++) {
            File file = new File(video.getParent(), i + ".mp4");
            if (i < 6)
                Files.copy(video.toPath(), file.toPath());
            else
                file.createNewFile();
            file.setLastModified(1600000000000L - i * 1000);
        }
        // The thumbnails are held back until the list has been scrolled to its end, as slow loads would be;
        // the cards of the first rows are then reused for the empty files.
        synchronized (ReflectionHelpers.getField(VideoIconLoader.getInstance(), "icons")) {
            open();
            // Forces the first rows to be laid out and bound before scrolling.
            row(0, 0);
            // Scrolling far past the end recycles the early cards onto the empty files at the
            // bottom.
            list().scrollBy(0, 10000);
        }
        boolean[] done = {false};
        // One more icon is requested after the lock is released, and the test waits for its
        // callback before checking the cards.
        VideoIconLoader.getInstance().loadIcon(activity, video.getPath(), bitmap -> done[0] = true);
        waitFor(() -> done[0]);
        // Every visible card at position 6 or later holds an empty file, so its icon drawable must
        // have no bitmap, even if that card earlier showed a real clip.
        for (int i = 0; i < list().getChildCount(); i++)
            if (list().getChildAdapterPosition(list().getChildAt(i)) >= 6)
                assertNull(((BitmapDrawable) ((ImageView) list().getChildAt(i).findViewById(R.id.img_studio_icon)).getDrawable()).getBitmap());
    }
}
