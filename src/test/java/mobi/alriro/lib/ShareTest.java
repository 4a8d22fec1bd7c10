package mobi.alriro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import mobi.alriro.lib.apps.SocialApps;
import mobi.alriro.lib.share.ShareHelper;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * JUnit makes a new instance per test method, so each test gets a fresh activity; the tests
     * only name the video path and never create the file.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final String video = new File(activity.getFilesDir(), "out.mp4").getPath();

    /**
     * FileProvider keeps its path roots per authority in this static map. Clearing it before each
     * test stops a root built from an earlier test's context, with a different files dir, from
     * being reused.
     */
    @Before
    public void forgetRootsOfEarlierTests() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void installedAppGetsTheVideo() throws Exception {
        ComponentName share = new ComponentName(SocialApps.whatsapp.packageName, "Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);
        shadowOf(activity.getApplication()).checkActivities(true);

        ShareHelper.shareVideo(activity, SocialApps.whatsapp, "", "#tag", video);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals("video/*", intent.getType());
        assertEquals("#tag", intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // This holds only if the FileProvider authority equals the application's package name.
        assertEquals(activity.getPackageName(), uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/out.mp4"));
        // Without this flag the receiving app could not open the content Uri.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void missingAppStartsNothingAndDoesNotCrash() {
        shadowOf(activity.getApplication()).checkActivities(true);

        ShareHelper.shareVideo(activity, SocialApps.messenger, "", "", video);

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
