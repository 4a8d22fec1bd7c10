/*
 * Turns a dotted package name into a single folder name.
 */
package mobi.alriro.lib.pathutil;

public class PathNameUtil {

    /**
     * The last part of the package name, e.g. "com.example.app" gives "app".
     */
    public static String toFolderName(String packageName) {
        // With no dot, lastIndexOf gives -1, so the whole string comes back; a trailing dot gives
        // an empty string, and a null name throws.
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }
}
