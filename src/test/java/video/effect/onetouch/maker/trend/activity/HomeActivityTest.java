/*
 * Exercises HomeActivity's start, where it asks for permissions during creation. When both are
 * granted, the splash layout hides after two seconds of looper time. The three labelled home
 * buttons then start the video gallery, photo gallery and studio screens, and the follow button
 * shows RecommendDialog. The .mp3 files under the music assets are copied into HomeActivity.dir.
 * When either permission is refused, the activity finishes and shows a toast.
 */
package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.widgets.RecommendDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void grantedStartHidesSplashOpensScreensAndCopiesMusic() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The request holds the code and names the activity asked for during setup; they are
        // passed back as the system callback would pass them.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting on the shadow makes later permission checks agree with the result array.
        shadowOf(activity).grantPermissions(request.requestedPermissions);
        // The result array has two entries, so the activity is expected to request exactly two
        // permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        View splash = activity.findViewById(R.id.xiaomi_layout);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash stays visible until a delayed post runs; two seconds of looper time are
        // enough for it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, splash.getVisibility());

        int[] buttons = {R.id.btn_home_video, R.id.btn_home_pic, R.id.btn_home_studio};
        String[] labels = {"Video", "Photo", "Studio"};
        Class<?>[] screens = {GalleryVideoActivity.class, GalleryPicActivity.class, StudioActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            ViewGroup button = activity.findViewById(buttons[i]);
            assertEquals(labels[i], ((TextView) button.getChildAt(0)).getText().toString());
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so each round checks only the
            // intent its own click started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.btn_home_follow_me).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecommendDialog && ShadowDialog.getLatestDialog().isShowing());

        int copied = 0;
        // Only .mp3 assets count; there must be ten, and each copy must have the full size.
        for (String name : activity.getAssets().list("music")) {
            if (name.endsWith(".mp3")) {
                InputStream in = activity.getAssets().open("music/" + name);
                // The fresh asset stream's available() is taken as the asset's size and must equal
                // the copied file's length.
                assertEquals(in.available(), new File(HomeActivity.dir, name).length());
                in.close();
                copied++;
            }
        }
        assertEquals(10, copied);
    }

    @Test
    public void refusedPermissionClosesTheAppWithAToast() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first permission is granted on the shadow, matching the DENIED second entry
        // passed below.
        shadowOf(activity).grantPermissions(request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals("shadercam needs all permissions to function, please try again.", ShadowToast.getTextOfLatestToast());
    }
}
