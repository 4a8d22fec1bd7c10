/*
 * Reports whether the app whose package is PackageNames.INSTAGRAM is installed, by passing that
 * package name to AppUtil.isInstalled.
 */
package mobi.alriro.lib.instagram;

import android.content.Context;

import mobi.alriro.lib.app.AppUtil;
import mobi.alriro.lib.packages.PackageNames;

public class InstagramChecker {
    public static boolean isInstalled(Context context) {
        return AppUtil.isInstalled(context, PackageNames.INSTAGRAM);
    }
}
