/*
 * Maps a few social apps to their package names for AppUtil's install check and launch;
 * instagram's name comes from PackageNames.
 */
package mobi.alriro.lib.apps;

import mobi.alriro.lib.packages.PackageNames;

public enum SocialApps {
    youtube("com.google.android.youtube"),
    whatsapp("com.whatsapp"),
    messenger("com.facebook.orca"),
    instagram(PackageNames.INSTAGRAM);

    public final String packageName;

    SocialApps(String packageName) {
        this.packageName = packageName;
    }
}
