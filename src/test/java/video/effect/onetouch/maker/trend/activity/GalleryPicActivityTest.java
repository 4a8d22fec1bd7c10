package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import video.effect.onetouch.maker.trend.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryPicActivityTest {

    @Test
    public void nextOpensCropWithThePhotosInPickedOrder() throws Exception {
        HostMediaProvider.register();
        List<String> uris = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(color);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), color + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            uris.add(RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).toString());
        }

        GalleryPicActivity activity = Robolectric.buildActivity(GalleryPicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryPicActivity.class)).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gallery_recycler_view);
        grid.getChildAt(1).performClick();
        grid.getChildAt(0).performClick();
        activity.findViewById(R.id.gallery_next_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropPicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(uris.get(1), uris.get(0)), next.getStringArrayListExtra("uris"));
    }
}
