/*
 * Robolectric tests of the slideshow editor, each started by Photos.editor with a red photo and a
 * blue photo, both white on their right halves, and ended in close. The tests act through taps,
 * holds and seeks on the time bar. They then check the parts stored in the editor's static project
 * and the pixels on screen, either sampled by seen or compared whole by changed against an earlier
 * shot.
 */
package video.effect.onetouch.maker.trend.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.TestUtil.*;
import static video.effect.onetouch.maker.trend.photo.Photos.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.ClipTiming;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.TimelinePart;
import mobi.alriro.lib.filter.gpu.FilterType;
import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.activity.CropPicActivity;
import video.effect.onetouch.maker.trend.activity.HomeActivity;
import video.effect.onetouch.maker.trend.activity.PicActivity;
import video.effect.onetouch.maker.trend.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class PicActivityTest {

    /**
     * Reassigned whenever a test reopens the editor, so close leaves the one in use.
     */
    private ActivityController<PicActivity> controller;
    private PicActivity editor;

    @After
    public void close() throws Exception {
        leave(controller);
    }

    /** What the picture shows at fx of its width, halfway down. */
    private int seen(float fx) {
        // 0.25 of the width falls in a photo's coloured half and 0.75 in its white half when the
        // picture fills the view.
        return pixel(editor.findViewById(R.id.gpu_image_view), fx, 0.5f);
    }

    @Test
    public void playsThePhotosInTurnAndAFilterHeldDownCoversItsSpan() throws Exception {
        editor = (controller = editor(Color.RED, Color.BLUE)).get();
        assertTrue(near(Color.RED, seen(0.25f)));
        editor.findViewById(R.id.btn_play).performClick();
        // Playing moves on until the second photo, blue, shows.
        waitFor(() -> near(Color.BLUE, seen(0.25f)), 20);
        editor.findViewById(R.id.btn_play).performClick();

        seek(editor, 0);
        // Filter item 12 is held for about 1000 ms from time 0, so the part's end is only checked
        // to lie between 500 and 1500.
        holdFilter(editor, 12, 1000);
        FilterPart part = project().getFilterParts().get(0);
        assertEquals(FilterType.VIDEO_INVERT, part.getFilterType());
        assertEquals(0, part.getStartTime());
        assertTrue(part.getEndTime() > 500 && part.getEndTime() < 1500);
        editor.findViewById(R.id.btn_share).performClick();
        seek(editor, 300);
        // VIDEO_INVERT turns red (255, 0, 0) into (0, 255, 255), which is cyan, and turns the
        // white half black.
        assertTrue(near(Color.CYAN, seen(0.25f)));
        assertTrue(near(Color.BLACK, seen(0.75f)));
        seek(editor, 1800);
        // 1800 is past the part's end, which is under 1500, so red shows unfiltered.
        assertTrue(near(Color.RED, seen(0.25f)));
    }

    @Test
    public void aStickerShowsOnThePictureAndEditPhotosGoesBackAndForth() throws Exception {
        editor = (controller = editor(Color.RED, Color.BLUE)).get();
        View overlay = editor.findViewById(R.id.draw_sticker_view);
        assertEquals(0, Color.alpha(pixel(overlay, 0.5f, 0.5f)));
        editor.findViewById(R.id.btn_sticker).performClick();
        idle(300);
        ViewPager pager = (ViewPager) editor.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        idle(300);
        // The pager keeps neighbouring pages as children too; the page whose left edge equals the
        // scroll offset is the one in view, and its first sticker is tapped.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                ((RecyclerView) pager.getChildAt(i).findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        idle(300);
        assertEquals(1, project().getStickers().size());
        assertEquals(3000, project().getStickers().get(0).getEndTime());
        assertEquals(255, Color.alpha(pixel(overlay, 0.5f, 0.5f)));

        ActivityController<CropPicActivity> crop = editPhotos(controller);
        RecyclerView photos = list(crop.get(), R.id.recycler_view);
        // Three children are listed; the first one's delete button is pressed.
        assertEquals(3, photos.getChildCount());
        photos.getChildAt(0).findViewById(R.id.crop_pic_del_btn).performClick();
        idle(300);
        crop.get().findViewById(R.id.btn_cut_done).performClick();
        waitFor(() -> shadowOf(crop.get()).peekNextStartedActivity() != null, 20);
        editor = (controller = open(crop)).get();
        // With the first item gone, blue is what time 0 shows.
        assertEquals(2000, project().getDuration());
        assertTrue(near(Color.BLUE, seen(0.25f)));
    }

    /** The picture with its overlays, as the user sees it. */
    private Bitmap shot() {
        return look(editor.findViewById(R.id.pic_play_view));
    }

    /** How many pixels (every second row and column) differ from the earlier shot. */
    private int changed(Bitmap before) {
        // Compares every second row and column, a quarter of the pixels: a 640x480 shot makes 320
        // * 240 = 76800 comparisons. before must be at least as large as the new shot, or getPixel
        // throws.
        Bitmap now = shot();
        int count = 0;
        for (int y = 0; y < now.getHeight(); y += 2)
            for (int x = 0; x < now.getWidth(); x += 2)
                if (now.getPixel(x, y) != before.getPixel(x, y))
                    count++;
        return count;
    }

    @Test
    public void framesTouchAnimationsTextAndMusicGoOnThePhotos() throws Exception {
        // The music tracks tapped later read from HomeActivity.dir, e.g. junebug.mp3, which this
        // copy puts there.
        FileUtils.getInstance(RuntimeEnvironment.getApplication()).copyAssetsToSD("music", HomeActivity.dir); // as Home does
        editor = (controller = editor(Color.RED, Color.BLUE)).get();
        Bitmap plain = shot();
        hold(editor, R.id.btn_frame, R.id.frame_list, 3, 1000);
        TimelinePart frame = project().getParts().get(0);
        assertEquals(0, frame.getStartTime());
        // Frame item 3 held for about 1000 ms from time 0 gives a part ending between 500 and
        // 1500.
        assertTrue(frame.getEndTime() > 500 && frame.getEndTime() < 1500);
        editor.findViewById(R.id.btn_share).performClick();
        seek(editor, 300);
        assertTrue(changed(plain) > 0);
        seek(editor, 1800);
        // Past the frame's end the picture matches the plain shot exactly.
        assertEquals(0, changed(plain));
        editor.findViewById(R.id.btn_frame).performClick();
        seek(editor, 300); // a tap on the part selects it
        editor.findViewById(R.id.btn_del).performClick();
        assertTrue(project().getParts().isEmpty());
        seek(editor, 300);
        // With the part deleted, time 300 matches the plain shot again.
        assertEquals(0, changed(plain));
        editor.findViewById(R.id.btn_share).performClick();

        editor.findViewById(R.id.btn_touch).performClick();
        View play = editor.findViewById(R.id.pic_play_view);
        // Down at the centre, 800 ms, up, 800 ms; the hold leaves the touch part room to span more
        // than 400.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            play.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, play.getWidth() / 2f, play.getHeight() / 2f, 0));
            idle(800);
        }
        TimelinePart rose = project().getTouchAnimParts().get(0);
        assertTrue(rose.getEndTime() - rose.getStartTime() > 400);
        editor.findViewById(R.id.btn_share).performClick();
        seek(editor, rose.getEndTime() - 100);
        assertTrue(changed(plain) > 0);

        editor.findViewById(R.id.btn_music).performClick();
        idle(200);
        RecyclerView tracks = (RecyclerView) editor.findViewById(R.id.bottom_fl).findViewById(R.id.recycler_view);
        // Taps the first and third tracks; exactly one audio is expected afterwards.
        tracks.getChildAt(0).performClick();
        tracks.getChildAt(2).performClick();
        waitFor(() -> project().getAudioCount() == 1, 20);
        // Adding music sets the photos' own volume to 0 and the music to 1; delta 0 demands exact
        // values.
        assertEquals(0, project().getVideoVolume(), 0);
        assertEquals(1, project().getMusicVolume(), 0);
        ClipTiming music = project().getMusicTracks().get(0).getSegments().get(0).getClipTiming();
        assertEquals(HomeActivity.dir + "junebug.mp3", music.getAudioSource().getFormatContext().url().getString());
        assertTrue(music.getSampleRate() > 0);
        editor.findViewById(R.id.btn_share).performClick();

        editor.findViewById(R.id.btn_text).performClick();
        // Taken after the text button but before Done, so the later change comes from the text
        // sticker alone.
        Bitmap noText = shot();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.animtext_edit)).setText("Hello");
        dialog.findViewById(R.id.btn_done).performClick();
        // No sticker was added earlier in this test, so index 0 is the new text sticker.
        assertEquals("Hello", ((AnimTextSticker) project().getStickers().get(0)).getCharSequence().toString());
        // The text is drawn some time later, so this polls until the shot differs.
        waitFor(() -> changed(noText) > 0, 20);
    }
}
