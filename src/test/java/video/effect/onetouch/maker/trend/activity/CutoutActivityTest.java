/*
 * Drives CutoutActivity end to end. A red 200×200 PNG is inserted through HostMediaProvider and
 * its Uri is passed as the uri extra. A triangle is traced on the cutout view with three touch
 * events. The next button must then save exactly one PNG into DiyStickerAssetsManager.DIR: its
 * corners outside the triangle must be transparent and its inside must stay red.
 */
package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.TestUtil.near;
import static video.effect.onetouch.maker.trend.TestUtil.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.DiyStickerAssetsManager;

@RunWith(RobolectricTestRunner.class)
public class CutoutActivityTest {

    @Test
    public void outlinedTriangleBecomesATransparentSticker() throws Exception {
        HostMediaProvider.register();
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Uri uri = HostMediaProvider.insertPhoto(photo, "photo.png");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutoutActivity.class).putExtra("uri", uri.toString());
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        View view = activity.findViewById(R.id.cutout_view);
        // The triangle's corners are bottom left, bottom right and top centre. Each is d from the
        // centre, where d is a quarter of the view's smaller side.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f, d = Math.min(cx, cy) / 2;
        // The photo is drawn asynchronously, so tracing waits until the centre pixel shows red.
        waitFor(() -> near(Color.RED, VideoFlow.pixel(view, (int) cx, (int) cy)));
        VideoFlow.touch(view, MotionEvent.ACTION_DOWN, cx - d, cy + d);
        VideoFlow.touch(view, MotionEvent.ACTION_MOVE, cx + d, cy + d);
        VideoFlow.touch(view, MotionEvent.ACTION_UP, cx, cy - d);
        activity.findViewById(R.id.gallery_next_btn).performClick();

        assertEquals(4097, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // listFiles returns null if the directory is missing, which would fail here with
        // NullPointerException rather than an assertion.
        File[] saved = new File(DiyStickerAssetsManager.DIR).listFiles();
        assertEquals(1, saved.length);
        Bitmap sticker;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            sticker = BitmapFactory.decodeStream(in);
        }
        assertTrue(Math.abs(sticker.getWidth() - 100) <= 2);
        // Points 2 or 3 px in from the top corners lie outside a triangle whose apex is at the top
        // centre, so they must be fully transparent. A point near the bottom middle lies inside
        // and keeps the photo's red.
        assertEquals(0, Color.alpha(sticker.getPixel(2, 2)));
        assertEquals(0, Color.alpha(sticker.getPixel(sticker.getWidth() - 3, 2)));
        assertEquals(Color.RED, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() - 4));
    }
}
