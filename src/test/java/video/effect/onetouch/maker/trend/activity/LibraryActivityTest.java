/*
 * Checks that LibraryActivity lists audio from HostMediaProvider. Tapping the first row must
 * return RESULT_OK with a MusicRes for that file, starting at 0 and lasting the video_time extra.
 */
package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import video.effect.onetouch.maker.trend.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    @Test
    public void choosingATrackReturnsItCappedToTheVideo() throws Exception {
        HostMediaProvider.register();
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        // Creates an empty file so that the stored path exists.
        new FileOutputStream(song).close();
        HostMediaProvider.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 60000);

        // video_time is put as a long; the 60000 ms track must come back cut to these 15000 ms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class).putExtra("video_time", 15000L);
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        ((RecyclerView) activity.findViewById(R.id.gallery_recycler_view)).getChildAt(0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MusicRes res = shadowOf(activity).getResultIntent().getParcelableExtra("AUDIO_RES");
        assertEquals(song.getPath(), res.getPath());
        assertEquals(0, res.getStart());
        assertEquals(15000, res.getDuration());
    }
}
