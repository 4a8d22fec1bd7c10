package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.bytedeco.javacpp.Loader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import video.effect.onetouch.maker.trend.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryVideoActivityTest {

    @Test
    public void tappingAVideoOpensTrimWithIt() throws Exception {
        HostMediaProvider.register();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        String ffmpeg = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
        new ProcessBuilder(ffmpeg, "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10", video.getPath())
                .inheritIO().start().waitFor();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, video.getPath());
        values.put(MediaStore.Video.Media.DURATION, 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        GalleryVideoActivity activity = Robolectric.buildActivity(GalleryVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryVideoActivity.class)).setup().get();
        ((RecyclerView) activity.findViewById(R.id.gallery_recycler_view)).getChildAt(0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, GalleryVideoActivity.OutVideoInfoList.size());
        assertEquals(video.getPath(), GalleryVideoActivity.OutVideoInfoList.get(0).getPath());
        assertEquals("clip.mp4", GalleryVideoActivity.OutVideoInfoList.get(0).getName());
    }
}
