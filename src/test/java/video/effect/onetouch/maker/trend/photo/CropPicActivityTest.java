/*
 * Robolectric tests for the slideshow arrange screen, built from photos inserted and picked
 * through the Photos helpers. They cover reordering by drag, the per-photo rotate, flip, mirror,
 * time, copy and delete actions, the edit panel closing on delete, and the ratio and background
 * choices that Done carries to the editor. Each test stores its controller so that close can tear
 * the screen down afterwards.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ImageClip;
import mobi.alriro.lib.cache.BitmapCache;
import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.activity.CropPicActivity;
import video.effect.onetouch.maker.trend.activity.GalleryPicActivity;
import video.effect.onetouch.maker.trend.activity.PicActivity;
import video.effect.onetouch.maker.trend.widgets.MyPickerImageView;

@RunWith(RobolectricTestRunner.class)
public class CropPicActivityTest {

    /**
     * Set by each test for close. A test that leaves the screen itself sets it to null so the
     * screen isn't destroyed twice.
     */
    private ActivityController<CropPicActivity> controller;
    private CropPicActivity crop;

    @After
    public void close() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /** What the preview shows at (fx, fy). */
    private int seen(float fx, float fy) {
        return pixel(crop.findViewById(R.id.top_image), fx, fy);
    }

    private RecyclerView photos() {
        return list(crop, R.id.recycler_view);
    }

    /**
     * The 200 ms idle lets work posted by the click run before the test asserts.
     */
    private void tap(int id) throws InterruptedException {
        crop.findViewById(id).performClick();
        idle(200);
    }

    @Test
    public void aDragReordersTheListThePreviewFollowsAndLeavingKeepsThePicks() throws Exception {
        insert(Color.RED, Color.GREEN, Color.BLUE);
        crop = (controller = crop(pick(0, 1, 2))).get();
        // Three photo items plus one more; the add test shows that the item after the last photo
        // opens the gallery.
        assertEquals(4, photos().getChildCount());
        // Three photos at the default 2000 ms each (see partTimeList below) give 00:06.0.
        assertEquals("00:06.0", text(crop, R.id.total_time_txt));
        assertTrue(near(Color.RED, seen(0.25f, 0.5f)));

        View first = photos().getChildAt(0);
        float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
        // The down event gives the list a touch start, and the long click starts the drag. Ten
        // moves of x/4 end at 3.5x, which is 1.75 item widths and so inside the second item. Red
        // moves behind green: the preview now starts green, and the badges later read red 2, green
        // 1, blue 3.
        photos().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        first.performLongClick();
        for (int i = 1; i <= 10; i++) {
            photos().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + i * x / 4, y, 0));
            idle(30);
        }
        photos().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * 3.5f, y, 0));
        idle(1000);
        assertTrue(near(Color.GREEN, seen(0.25f, 0.5f)));
        // Playback reaches 00:02.5, inside the second span (2–4 s), which is red after the move.
        // The play button is tapped there and red shows.
        waitFor(() -> text(crop, R.id.now_time_txt).startsWith("00:02.5"), 20);
        tap(R.id.btn_play);
        assertTrue(near(Color.RED, seen(0.25f, 0.5f)));
        View bar = crop.findViewById(R.id.pic_seek_view);
        // Down, move and up all land at 90 % of the bar: 0.9 × 6 s = 5.4 s, inside blue's span
        // (4–6 s).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() * 0.9f, bar.getHeight() / 2f, 0));
        idle(200);
        assertTrue(near(Color.BLUE, seen(0.25f, 0.5f)));

        // Going back asks for confirmation, and the gallery it reopens numbers the picks in their
        // new order.
        back(crop);
        confirm();
        Intent gallery = shadowOf(crop).getNextStartedActivity();
        RecyclerView grid = list(Robolectric.buildActivity(GalleryPicActivity.class, gallery).setup().get(), R.id.gallery_recycler_view);
        int[] badges = {2, 1, 3};
        for (int i = 0; i < 3; i++)
            assertEquals(badges[i], ((MyPickerImageView) grid.getChildAt(i).findViewById(R.id.gallery_item_img)).getNumber());
    }

    @Test
    public void theSelectedPhotoTurnsFlipsCopiesDeletesAndTakesANewTime() throws Exception {
        insert(Color.RED, Color.GREEN);
        crop = (controller = crop(pick(0, 1))).get();
        // Selects the red photo. After a quarter turn its coloured half is at the top and white at
        // the bottom; flipping swaps them.
        photos().getChildAt(0).performClick();
        tap(R.id.crop_selected_rotate_btn);
        assertTrue(near(Color.RED, seen(0.5f, 0.3f)));
        assertTrue(near(Color.WHITE, seen(0.5f, 0.7f)));
        tap(R.id.crop_selected_filp_btn);
        assertTrue(near(Color.WHITE, seen(0.5f, 0.3f)));
        tap(R.id.crop_selected_mirror_btn);
        ImageClip clip = CropPicActivity.videoProject.getClip(0);
        // After mirroring, the clip holds rotation 90 and both flip flags.
        assertTrue(clip.getRotation() == 90 && clip.isFlippedVertical() && clip.isFlippedHorizontal());

        tap(R.id.crop_selected_time_btn);
        ((SeekBar) crop.findViewById(R.id.pic_duration_seek_bar)).setProgress(35);
        tap(R.id.btn_crop_time_ok);
        assertEquals("3.5s", time(0));
        assertEquals("00:05.500", text(crop, R.id.total_time_txt));

        // The copy keeps the 3.5 s, so the total is 3.5 + 3.5 + 2 = 9 s.
        tap(R.id.crop_selected_copy_btn);
        assertEquals(4, photos().getChildCount());
        assertEquals("3.5s", time(1));
        assertEquals("00:09.0", text(crop, R.id.total_time_txt));

        // Deleting the first item twice removes both 3.5 s copies and leaves green plus the add
        // item, for a total of 2 s. Deleting the last photo is refused with a toast, and the count
        // stays the same.
        for (int i = 0; i < 2; i++) {
            photos().getChildAt(0).findViewById(R.id.crop_pic_del_btn).performClick();
            idle(300);
        }
        assertEquals(2, photos().getChildCount());
        assertEquals("00:02.0", text(crop, R.id.total_time_txt));
        photos().getChildAt(0).findViewById(R.id.crop_pic_del_btn).performClick();
        assertEquals(crop.getString(R.string.del_pic_part_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(2, photos().getChildCount());
    }

    @Test
    public void deletingTheSelectedPhotoClosesItsEditPanel() throws Exception {
        insert(Color.RED, Color.GREEN);
        crop = (controller = crop(pick(0, 1))).get();
        // Selecting the second photo opens its edit panel. Deleting that same photo takes the
        // panel's buttons out of the view tree and shows the bottom buttons again.
        photos().getChildAt(1).performClick();
        idle(300);
        photos().getChildAt(1).findViewById(R.id.crop_pic_del_btn).performClick();
        idle(300);
        assertNull(crop.findViewById(R.id.crop_selected_rotate_btn));
        assertEquals(View.VISIBLE, crop.findViewById(R.id.crop_pic_bottom_btn_ll).getVisibility());
    }

    private String time(int item) {
        return ((TextView) photos().getChildAt(item).findViewById(R.id.crop_pic_time_txt)).getText().toString();
    }

    @Test
    public void ratioAndBackgroundChangeThePreviewAndDoneOpensTheEditor() throws Exception {
        insert(Color.RED, Color.BLUE);
        crop = (controller = crop(pick(0, 1))).get();
        tap(R.id.crop_scale_bottom_btn);
        tap(R.id.btn_canvas_169);
        View preview = crop.findViewById(R.id.top_image), background = crop.findViewById(R.id.gpu_image_view);
        // The preview keeps 16:9 within 0.02. Before any background is picked, the band at 2 % of
        // the width shows red, which is the first photo's colour.
        assertEquals(16 / 9f, preview.getWidth() / (float) preview.getHeight(), 0.02f);
        assertCentred(preview);
        assertTrue(near(Color.RED, pixel(background, 0.02f, 0.5f)));
        tap(R.id.btn_crop_bg_ok);
        tap(R.id.crop_scale_bg_btn);
        list(crop, R.id.bg_recyclerview).getChildAt(1).performClick();
        idle(300);
        // The colour of the chosen background is kept to compare with the rendered bitmap later.
        int image = pixel(background, 0.02f, 0.5f);
        assertFalse(near(Color.RED, image));

        tap(R.id.btn_crop_bg_ok);
        tap(R.id.btn_cut_done);
        // peekNextStartedActivity leaves the intent queued, so the later hand-off to the editor
        // still finds it.
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null, 20);
        Intent next = shadowOf(crop).peekNextStartedActivity();
        assertEquals(PicActivity.class.getName(), next.getComponent().getClassName());
        // Both photos keep the default 2000 ms.
        assertEquals(Arrays.asList(2000, 2000), next.getIntegerArrayListExtra("partTimeList"));
        List<String> keys = next.getStringArrayListExtra("sendBmpNameList");
        // The rendered frames are read back from BitmapCache under the names passed on. Each is
        // 16:9, shows its photo just left of centre, and shows the chosen background at the left
        // edge.
        Bitmap first = BitmapCache.getBitmap(keys.get(0)), second = BitmapCache.getBitmap(keys.get(1));
        int w = first.getWidth(), h = first.getHeight();
        assertEquals(16 / 9f, w / (float) h, 0.02f);
        assertTrue(near(Color.RED, first.getPixel(w / 2 - 10, h / 2)) && near(Color.BLUE, second.getPixel(w / 2 - 10, h / 2)));
        assertTrue(near(image, first.getPixel(2, h / 2)));
        ActivityController<PicActivity> editor = Photos.open(controller);
        assertCentred(editor.get().findViewById(R.id.gpu_image_view));
        leave(editor);
        // The editor has already left, so close must not destroy this screen again.
        controller = null;
    }

    /** A wide picture sits in the middle of its player, with equal bands above and below. */
    private static void assertCentred(View picture) {
        // The bottom band, player height minus picture bottom, must equal the top band within 1
        // px.
        View player = (View) picture.getParent();
        assertTrue(picture.getHeight() < player.getHeight());
        assertEquals(player.getHeight() - picture.getBottom(), picture.getTop(), 1);
    }
}
