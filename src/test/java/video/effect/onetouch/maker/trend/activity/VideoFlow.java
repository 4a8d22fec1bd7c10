/*
 * Helpers that drive the video screens end to end under Robolectric. pickVideo makes a short clip
 * with ffmpeg, registers it with the host media provider, taps it in the gallery and returns the
 * trim screen once that screen has loaded. openEditor goes on from a trim screen through Done into
 * the editor and waits until a part is loaded. The screens hand their project to each other
 * through static fields, so reset has to run before each test. The remaining helpers press, hold
 * and touch views and read back pixels for assertions.
 */
package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.TestUtil.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import mobi.alriro.ffplayerlib.core.VideoProject;
import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.utils.FileUtils;

/**
 * Drives the video flow as a user would: a 4 s clip (2 s red, then 2 s blue, 10 fps, with a tone)
 * put on the device, picked in the gallery, then the trim screen and the editor.
 */
class VideoFlow {

    /**
     * The order matters: the provider is registered and the clip inserted before the gallery is
     * built, so the gallery has the clip to list. Tapping child 0 relies on the clip being the
     * only entry.
     */
    static TrimVideoActivity pickVideo() throws Exception {
        HostMediaProvider.register();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The red and blue sources are concatenated into one video stream and the sine is mapped
        // as the audio, and -shortest cuts the file at the shorter stream.
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=160x120:r=10:d=2", "-f", "lavfi", "-i", "color=c=blue:s=160x120:r=10:d=2",
                "-f", "lavfi", "-i", "sine=d=4", "-filter_complex", "[0:v][1:v]concat=n=2:v=1:a=0[v]", "-map", "[v]", "-map", "2:a",
                "-shortest", video.getPath());
        // 4000 is the length in ms stored with the entry, matching the two 2 s halves.
        HostMediaProvider.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, 4000);
        GalleryVideoActivity gallery = Robolectric.buildActivity(GalleryVideoActivity.class).setup().get();
        ((RecyclerView) gallery.findViewById(R.id.gallery_recycler_view)).getChildAt(0).performClick();
        TrimVideoActivity trim = open(gallery, TrimVideoActivity.class);
        // Both the static project and the thumbnail adapter are polled for, rather than asserted
        // straight after setup.
        waitFor(() -> TrimVideoActivity.videoProject != null && ((RecyclerView) trim.findViewById(R.id.recycler_view)).getAdapter() != null);
        return trim;
    }

    /** Clears the screens' static hand-overs, as leaving the flow does. */
    static void reset() {
        GalleryVideoActivity.OutVideoInfoList = null;
        TrimVideoActivity.videoProject = null;
        ShareActivity.videoProject = null;
        // The editor's field can't be reached from here, so reflection clears it.
        ReflectionHelpers.setStaticField(VideoActivity.class, "videoProject", null);
        // The support FileProvider keeps the first test's storage roots for good.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The editor's project (VideoActivity keeps it to itself). */
    static VideoProject project() {
        return ReflectionHelpers.getStaticField(VideoActivity.class, "videoProject");
    }

    /**
     * Reads one pixel, in view coordinates, of the view as drawn by look.
     */
    static int pixel(View view, int x, int y) {
        return look(view).getPixel(x, y);
    }

    /** How many pixels of the view (every second row and column) differ from the colour. */
    static int marked(View view, int colour) {
        // With a step of 2 in both directions, a 320×240 view is sampled at 160×120 = 19200
        // points, and near lets slight shading still count as the colour.
        Bitmap bitmap = look(view);
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2)
            for (int x = 0; x < bitmap.getWidth(); x += 2)
                if (!near(colour, bitmap.getPixel(x, y)))
                    count++;
        return count;
    }

    /**
     * Takes the intent that the source activity started last, checks that it targets the expected
     * class, and builds the new screen from that same intent so that its extras arrive.
     * getNextStartedActivity removes the intent from the queue, so a second call for the same
     * start returns null.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static VideoActivity openEditor() throws Exception {
        return openEditor(pickVideo());
    }

    /** Done on the trim screen: the editor, loaded. */
    static VideoActivity openEditor(TrimVideoActivity trim) throws Exception {
        trim.findViewById(R.id.btn_cut_done).performClick();
        VideoActivity editor = open(trim, VideoActivity.class);
        // A current part on the play view is the sign that the editor has its project.
        waitFor(() -> editor.getPlayView().getNowPart() != null);
        return editor;
    }

    /** Long-presses an item of a bar's list for ms of playback. */
    static void hold(VideoActivity editor, int listId, int item, long ms) {
        RecyclerView list = editor.findViewById(listId);
        // Scrolling first and advancing 100 ms gives the item a laid-out holder, because
        // findViewHolderForAdapterPosition returns null for an item that isn't laid out.
        list.scrollToPosition(item);
        advance(100);
        View view = list.findViewHolderForAdapterPosition(item).itemView;
        // The long click starts the hold, advancing ms plays that much, and the up event at (5, 5)
        // releases the press.
        view.performLongClick();
        advance(ms);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    /** Opens the sticker panel and taps the first sticker of the page. */
    static void pickSticker(VideoActivity editor, int page) {
        editor.findViewById(R.id.btn_sticker).performClick();
        advance(100);
        ViewPager pager = editor.findViewById(R.id.pager);
        // false jumps straight to the page with no scroll animation.
        pager.setCurrentItem(page, false);
        advance(100);
        // The manager can hold fragments for other pages as well, so only the visible one whose
        // view sits directly in the pager gets the tap.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments())
            if (fragment.getUserVisibleHint() && fragment.getView() != null && fragment.getView().getParent() == pager)
                ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        advance(100);
    }

    /** Opens the music panel (with the bundled tracks copied as Home does) and taps the item. */
    static void pickMusic(VideoActivity editor, int item) {
        // Copying comes before the button click, so the tracks are already in the folder when the
        // panel is built.
        FileUtils.getInstance(editor).copyAssetsToSD("music", HomeActivity.dir);
        editor.findViewById(R.id.btn_music).performClick();
        advance(100);
        ((RecyclerView) ((ViewGroup) editor.findViewById(R.id.bottom_fl_2)).findViewById(R.id.recycler_view)).getChildAt(item).performClick();
        advance(400);
    }

    /**
     * Down time and event time are both the current uptime and the meta state is 0. The event is
     * recycled after dispatch and must not be used after that.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
