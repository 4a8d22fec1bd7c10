/*
 * Checks whether a package is installed and starts one of its activities, named by explicit
 * package and class.
 */
package mobi.alriro.lib.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppUtil {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Asks the package manager for the package's info with no flags; NameNotFoundException
            // is the only way a missing package shows up here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launch(Context context, String packageName, String activityClassName) {
        // No flags or extras are set; if no such activity exists, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent().setClassName(packageName, activityClassName));
    }
}
