/*
 * Holds the package name that InstagramChecker passes to AppUtil.isInstalled.
 */
package mobi.alriro.lib.packages;

public class PackageNames {
    public static final String INSTAGRAM = "com.instagram.android";
}
