package video.effect.onetouch.maker.trend.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.photo.Photos.*;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.lib.filter.gpu.FilterType;
import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.activity.CropPicActivity;
import video.effect.onetouch.maker.trend.activity.PicActivity;

@RunWith(RobolectricTestRunner.class)
public class PicActivityTest {

    private ActivityController<PicActivity> controller;
    private PicActivity editor;

    @After
    public void close() throws Exception {
        leave(controller);
    }

    /** What the picture shows at fx of its width, halfway down. */
    private int seen(float fx) {
        return pixel(editor.findViewById(R.id.gpu_image_view), fx, 0.5f);
    }

    @Test
    public void playsThePhotosInTurnAndAFilterHeldDownCoversItsSpan() throws Exception {
        editor = (controller = editor(Color.RED, Color.BLUE)).get();
        assertTrue(near(Color.RED, seen(0.25f)));
        editor.findViewById(R.id.btn_play).performClick();
        waitFor(() -> near(Color.BLUE, seen(0.25f)));
        editor.findViewById(R.id.btn_play).performClick();

        seek(editor, 0);
        holdFilter(editor, 12, 1000);
        FilterPart part = project().getFilterParts().get(0);
        assertEquals(FilterType.VIDEO_INVERT, part.getFilterType());
        assertEquals(0, part.getStartTime());
        assertTrue(part.getEndTime() > 500 && part.getEndTime() < 1500);
        seek(editor, 300);
        assertTrue(near(Color.CYAN, seen(0.25f)));
        assertTrue(near(Color.BLACK, seen(0.75f)));
        seek(editor, 1800);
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
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                ((RecyclerView) pager.getChildAt(i).findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        idle(300);
        assertEquals(1, project().getStickers().size());
        assertEquals(3000, project().getStickers().get(0).getEndTime());
        assertEquals(255, Color.alpha(pixel(overlay, 0.5f, 0.5f)));

        ActivityController<CropPicActivity> crop = editPhotos(controller);
        RecyclerView photos = list(crop.get(), R.id.recycler_view);
        assertEquals(3, photos.getChildCount());
        photos.getChildAt(0).findViewById(R.id.crop_pic_del_btn).performClick();
        idle(300);
        crop.get().findViewById(R.id.btn_cut_done).performClick();
        waitFor(() -> shadowOf(crop.get()).peekNextStartedActivity() != null);
        editor = (controller = open(crop)).get();
        assertEquals(2000, project().getDuration());
        assertTrue(near(Color.BLUE, seen(0.25f)));
    }
}
