/*
 * Drives the app's photo flow from Robolectric tests as a user would. insert writes coloured
 * photos through HostMediaProvider, and pick taps them in a new GalleryPicActivity and returns the
 * Intent it started. crop and open build CropPicActivity and PicActivity from such Intents and
 * wait until each has loaded. editor runs these steps in order, while editPhotos and leave walk
 * back through the arrange screen. The screens keep their project in static fields, which outlive
 * each activity instance.
 */
package video.effect.onetouch.maker.trend.photo;

import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.TestUtil.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.activity.CropPicActivity;
import video.effect.onetouch.maker.trend.activity.GalleryPicActivity;
import video.effect.onetouch.maker.trend.activity.HostMediaProvider;
import video.effect.onetouch.maker.trend.activity.PicActivity;

/** The photo flow as a user drives it: device photos, taps, and waits on the app's threads. */
class Photos {

    /** One 64x48 device photo per colour, its right half white, listed in this order; their Uris. */
    static List<String> insert(int... colors) throws Exception {
        HostMediaProvider.register();
        List<String> uris = new ArrayList<>();
        for (int color : colors) {
            // Painted white, then clipped to columns 0-31 for drawColor: Color.RED gives a photo
            // that is red on its left 32 columns and white on the right 32, so 0.25 and 0.75 of
            // the width sample each half.
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.WHITE);
            Canvas left = new Canvas(photo);
            left.clipRect(0, 0, 32, 48);
            left.drawColor(color);
            // Named by the colour in hex, e.g. Color.RED becomes ffff0000.png; the Uris come back
            // in the order the colours were given.
            uris.add(HostMediaProvider.insertPhoto(photo, Integer.toHexString(color) + ".png").toString());
        }
        return uris;
    }

    /**
     * Advances the main looper 10 ms at a time and really sleeps 10 ms between steps, so work
     * posted from the app's other threads gets run while both the wall clock and the looper clock
     * move about ms ahead.
     */
    static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** The colour shown at (fx, fy) of the view, as fractions of its size. */
    static int pixel(View view, float fx, float fy) {
        // Scaling by size minus one lets a fraction of 1 hit the last pixel rather than one past
        // it: on a 640x480 view, (0.25, 0.5) reads pixel (159, 239).
        return look(view).getPixel((int) (fx * (view.getWidth() - 1)), (int) (fy * (view.getHeight() - 1)));
    }

    /** Taps the gallery's photos at these positions, then Next. */
    static Intent pick(int... positions) {
        GalleryPicActivity gallery = Robolectric.buildActivity(GalleryPicActivity.class).setup().get();
        // getChildAt counts laid-out children, not adapter positions, so each position must be an
        // item currently on screen.
        for (int p : positions)
            list(gallery, R.id.gallery_recycler_view).getChildAt(p).performClick();
        gallery.findViewById(R.id.gallery_next_btn).performClick();
        return shadowOf(gallery).getNextStartedActivity();
    }

    static ActivityController<CropPicActivity> crop(Intent next) throws InterruptedException {
        ActivityController<CropPicActivity> crop = Robolectric.buildActivity(CropPicActivity.class, next).setup();
        waitFor(() -> CropPicActivity.videoProject != null && !text(crop.get(), R.id.total_time_txt).isEmpty(), 20);
        return crop;
    }

    /** Every photo picked, arranged as it comes, Done: the slideshow editor, loaded. */
    static ActivityController<PicActivity> editor(int... colors) throws Exception {
        insert(colors);
        // Positions 0..n-1 tap the first n items, e.g. {0, 1} for two colours.
        ActivityController<CropPicActivity> crop = crop(pick(IntStream.range(0, colors.length).toArray()));
        crop.get().findViewById(R.id.btn_cut_done).performClick();
        // The Intent appears only some time after the click, so this polls; peek leaves it queued
        // for open to take with getNextStartedActivity.
        waitFor(() -> shadowOf(crop.get()).peekNextStartedActivity() != null, 20);
        return open(crop);
    }

    /** Leaves the activity for the PicActivity it started, and waits for the editor. */
    static ActivityController<PicActivity> open(ActivityController<? extends Activity> from) throws Exception {
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        from.pause().stop().destroy();
        ActivityController<PicActivity> editor = Robolectric.buildActivity(PicActivity.class, next).setup();
        // Loaded means the static project is set and the latest dialog has closed; getLatestDialog
        // is null if no dialog was ever shown, and isShowing would then throw.
        waitFor(() -> project() != null && !ShadowDialog.getLatestDialog().isShowing(), 20);
        idle(200);
        return editor;
    }

    /** The editor's project (PicActivity keeps it to itself). */
    static VideoProject project() {
        return ReflectionHelpers.getStaticField(PicActivity.class, "videoProject");
    }

    /** A tap on the editor's time bar at this time. */
    static void seek(Activity editor, long time) throws Exception {
        View bar = editor.findViewById(R.id.video_seek_view);
        // The track starts 15 dp in from each side: on a 600 px bar at 2 px per dp, time 300 of
        // duration 2000 gives x = 30 + 540 * 300 / 2000 = 111.
        int padding = ScreenInfoUtil.dip2px(editor, 15);
        float x = padding + (bar.getWidth() - 2 * padding) * time / (float) project().getDuration();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        idle(200);
    }

    /** Holds the effect item down for about ms while the slideshow plays. */
    static void holdFilter(Activity editor, int position, long ms) throws InterruptedException {
        hold(editor, R.id.btn_effect, R.id.filter_list, position, ms);
    }

    /** Opens the button's bar and holds its item down for about ms while the slideshow plays. */
    static void hold(Activity editor, int button, int bar, int position, long ms) throws InterruptedException {
        editor.findViewById(button).performClick();
        RecyclerView items = list(editor, bar);
        // Scrolling and then idling lays the item out; findViewHolderForAdapterPosition gives null
        // for an item that is not laid out, and itemView would then throw.
        items.scrollToPosition(position);
        idle(100);
        View item = items.findViewHolderForAdapterPosition(position).itemView;
        // performLongClick sends no touch events, so the release below is a lone ACTION_UP at (1,
        // 1) inside the item.
        item.performLongClick();
        idle(ms);
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }

    static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static void confirm() {
        // Acts on whichever dialog was shown last; with none, getLatestDialog gives null and this
        // throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_positive).performClick();
    }

    /** "Edit photos" (the editor's back, confirmed): the arrange screen again, loaded. */
    static ActivityController<CropPicActivity> editPhotos(ActivityController<PicActivity> editor) throws Exception {
        // Back in the editor asks first, hence confirm; the arrange screen's Intent is taken
        // before the editor is torn down.
        editor.get().findViewById(R.id.btn_back).performClick();
        confirm();
        Intent back = shadowOf(editor.get()).getNextStartedActivity();
        editor.pause().stop().destroy();
        return crop(back);
    }

    /** Leaves the editor and the arrange screen as the app does, which resets their shared state. */
    static void leave(ActivityController<PicActivity> editor) throws Exception {
        ActivityController<CropPicActivity> crop = editPhotos(editor);
        back(crop.get());
        confirm();
        crop.pause().stop().destroy();
    }
}
