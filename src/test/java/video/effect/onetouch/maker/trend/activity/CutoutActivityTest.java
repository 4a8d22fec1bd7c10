package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.DiyStickerAssetsManager;

@RunWith(RobolectricTestRunner.class)
public class CutoutActivityTest {

    @Test
    public void outlinedTriangleBecomesATransparentSticker() throws Exception {
        HostMediaProvider.register();
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutoutActivity.class).putExtra("uri", uri.toString());
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View view = activity.findViewById(R.id.cutout_view);
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f, d = Math.min(cx, cy) / 2;
        float[][] outline = {{cx - d, cy + d}, {cx + d, cy + d}, {cx, cy - d}};
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, outline[0][0], outline[0][1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, outline[1][0], outline[1][1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, outline[2][0], outline[2][1], 0));
        activity.findViewById(R.id.gallery_next_btn).performClick();

        assertEquals(4097, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        File[] saved = new File(DiyStickerAssetsManager.DIR).listFiles();
        assertEquals(1, saved.length);
        Bitmap sticker;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            sticker = BitmapFactory.decodeStream(in);
        }
        assertTrue(Math.abs(sticker.getWidth() - 100) <= 2);
        assertEquals(0, Color.alpha(sticker.getPixel(2, 2)));
        assertEquals(0, Color.alpha(sticker.getPixel(sticker.getWidth() - 3, 2)));
        assertEquals(Color.RED, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() - 4));
    }
}
