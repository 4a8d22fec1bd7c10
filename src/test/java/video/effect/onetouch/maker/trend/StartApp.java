/*
 * Resolves the launcher activity from the manifest through the package manager and builds it
 * through its whole lifecycle with the launch intent. It then advances the main looper two seconds
 * and writes the rendered decor view as a PNG. The output path comes from the startapp.png system
 * property, which defaults to target/home.png resolved against the working directory.
 */
package video.effect.onetouch.maker.trend;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start of the app, as Android does it: the host (Robolectric) resolves the manifest's launcher activity,
 * creates the Application and the activity, and after the splash time writes a PNG of the screen.
 * Run with: mvn -B test -Dtest=StartApp (kept out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // This is null if no MAIN/LAUNCHER activity exists in this package, and the next line
        // would then throw NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(pkg, info.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Two seconds of looper time let delayed posts such as the splash timer run before the
        // screen is drawn.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Bitmap bitmap = TestUtil.look(activity.getWindow().getDecorView());
        File png = new File(System.getProperty("startapp.png", "target/home.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + info.activityInfo.name + " written to " + png);
    }
}
