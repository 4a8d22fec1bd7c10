/*
 * End-to-end tests of the photo path. They cover gallery badge numbering and the hand-over of
 * picked URIs in pick order; adding one photo from the arrange screen through a gallery started
 * for a result; saving a slideshow with an effect and music to an MP4 whose decoded frames are
 * checked; and cancelling a save. The Photos helpers supply the inserted pictures, the screens
 * built from them and the pixel helpers. save drives the share button and the 640p choice into the
 * share screen.
 */
package video.effect.onetouch.maker.trend.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.TestUtil.*;
import static video.effect.onetouch.maker.trend.photo.Photos.*;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.core.FilterPart;
import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.activity.CropPicActivity;
import video.effect.onetouch.maker.trend.activity.GalleryPicActivity;
import video.effect.onetouch.maker.trend.activity.HomeActivity;
import video.effect.onetouch.maker.trend.activity.PicActivity;
import video.effect.onetouch.maker.trend.activity.ShareActivity;
import video.effect.onetouch.maker.trend.utils.FileUtils;
import video.effect.onetouch.maker.trend.widgets.MyPickerImageView;

/** Pick, the arrange screen's "add", and the save of a slideshow. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {

    @Test
    public void picksCarryNumberedBadgesAndNextNeedsOneThenHandsThemOnInOrder() throws Exception {
        List<String> uris = insert(Color.RED, Color.GREEN, Color.BLUE);
        GalleryPicActivity gallery = Robolectric.buildActivity(GalleryPicActivity.class).setup().get();
        RecyclerView grid = list(gallery, R.id.gallery_recycler_view);
        gallery.findViewById(R.id.gallery_next_btn).performClick();
        // Next with nothing picked warns and starts nothing.
        assertEquals(gallery.getString(R.string.warning_no_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // Tapping 2, 0 and 1 gives them badges 1, 2 and 3. Tapping 0 again unpicks it, and the
        // others renumber: 2 stays 1 and 1 becomes 2. A badge of 0 means not selected.
        for (int position : new int[]{2, 0, 1, 0})
            grid.getChildAt(position).performClick();
        idle(100);
        int[] badges = {0, 2, 1};
        for (int i = 0; i < 3; i++) {
            MyPickerImageView photo = (MyPickerImageView) grid.getChildAt(i).findViewById(R.id.gallery_item_img);
            assertEquals(badges[i] > 0, photo.isSelected());
            assertEquals(badges[i], photo.getNumber());
        }
        gallery.findViewById(R.id.gallery_next_btn).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CropPicActivity.class.getName(), next.getComponent().getClassName());
        // Only the picked URIs are passed on, in badge order.
        assertEquals(Arrays.asList(uris.get(2), uris.get(1)), next.getStringArrayListExtra("uris"));
    }

    @Test
    public void addFromTheArrangeScreenAppendsOnePickedPhoto() throws Exception {
        insert(Color.RED, Color.GREEN);
        ActivityController<CropPicActivity> controller = crop(pick(0));
        CropPicActivity crop = controller.get();
        RecyclerView photos = list(crop, R.id.recycler_view);
        // With one photo, child 1 is the item that opens the gallery for a result.
        photos.getChildAt(1).performClick();
        ShadowActivity.IntentForResult add = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(GalleryPicActivity.class.getName(), add.intent.getComponent().getClassName());

        GalleryPicActivity gallery = Robolectric.buildActivity(GalleryPicActivity.class, add.intent).setup().get();
        // In this mode the gallery hides Next and finishes after a single tap.
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_next_btn).getVisibility());
        list(gallery, R.id.gallery_recycler_view).getChildAt(1).performClick();
        assertTrue(gallery.isFinishing());
        // The result is handed back by hand, because Robolectric does not deliver it between
        // separately built activities.
        shadowOf(crop).receiveResult(add.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // Two photos plus the add item give three children, with the added green one second and a
        // total of 4 s.
        waitFor(() -> photos.getChildCount() == 3 && near(Color.GREEN, pixel(photos.getChildAt(1).findViewById(R.id.crop_pic_icon_img), 0.1f, 0.5f)), 20);
        assertEquals("00:04.0", text(crop, R.id.total_time_txt));
        controller.pause().stop().destroy();
    }

    private static ActivityController<ShareActivity> save(ActivityController<PicActivity> editor) {
        editor.get().findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_640p).performClick();
        return Robolectric.buildActivity(ShareActivity.class, shadowOf(editor.get()).getNextStartedActivity()).setup();
    }

    @Test
    public void theSavedMp4ShowsEachPhotoInItsSpanWithTheEffectAndTheMusic() throws Exception {
        FileUtils.getInstance(RuntimeEnvironment.getApplication()).copyAssetsToSD("music", HomeActivity.dir); // as Home does
        ActivityController<PicActivity> editor = editor(Color.RED, Color.GREEN);
        holdFilter(editor.get(), 12, 1000);
        // The first filter part is kept so its span can be checked against the saved frames.
        FilterPart part = project().getFilterParts().get(0);
        editor.get().findViewById(R.id.btn_effect).performClick();
        editor.get().findViewById(R.id.btn_music).performClick();
        idle(200);
        ((RecyclerView) editor.get().findViewById(R.id.bottom_fl).findViewById(R.id.recycler_view)).getChildAt(2).performClick();
        // The save starts only once the project has its one audio track.
        waitFor(() -> project().getAudioCount() == 1, 20);
        editor.get().findViewById(R.id.btn_share).performClick();

        ShareActivity share = save(editor).get();
        // The done message ends with the save path, as checked next.
        waitFor(() -> text(share, R.id.txt_save_done).startsWith("Save to"), 20);
        String path = ShareActivity.videoProject.getSavePath();
        assertTrue(text(share, R.id.txt_save_done).endsWith(path));

        // Photo 1 with the inverted span, then photo 2, at a quarter of the width (the photo's coloured half).
        FFmpegFrameGrabber grabber = grabber(path);
        assertTrue(grabber.hasAudio());
        // getLengthInTime is in microseconds; divided by 1000 it should be about 4000 ms, two
        // photos at 2 s each.
        assertEquals(4000, grabber.getLengthInTime() / 1000, 100);
        Frame frame;
        int frames = 0;
        while ((frame = grabber.grabImage()) != null) {
            long ms = frame.timestamp / 1000;
            // Frames within 50 ms of the photo change at 2000 ms or of the effect's end are
            // skipped, because such a frame may show either side. The rest are green after 2 s,
            // cyan inside the effect span and red otherwise.
            if (Math.abs(ms - 2000) > 50 && Math.abs(ms - part.getEndTime()) > 50) {
                int expected = ms >= 2000 ? Color.GREEN : part.contains(ms) ? Color.CYAN : Color.RED;
                assertTrue(ms + " ms", near(expected, rgb(frame, frame.imageWidth / 4, frame.imageHeight / 2)));
                frames++;
            }
        }
        grabber.release();
        // Requires enough frames to have been checked.
        assertTrue(frames > 70);
        leave(editor);
    }

    @Test
    public void cancellingTheSaveLeavesNoFile() throws Exception {
        ActivityController<PicActivity> editor = editor(Color.RED, Color.GREEN, Color.BLUE);
        ShareActivity share = save(editor).get();
        // A progress text starting with 1–9 means the save is under way before it is cancelled.
        waitFor(() -> text(share, R.id.save_progress_text).matches("[1-9].*"), 20);
        back(share);
        confirm();
        File file = new File(ShareActivity.videoProject.getSavePath());
        // The cancelled file must disappear. The 500 ms idle gives a late finish the chance to
        // show its done message, which must not appear.
        waitFor(() -> !file.exists(), 20);
        idle(500);
        assertFalse(text(share, R.id.txt_save_done).startsWith("Save to"));
        leave(editor);
    }
}
