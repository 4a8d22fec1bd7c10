/*
 * Reads and writes single int values in named private preferences; because a read falls back to 0,
 * a stored 0 and a missing key look the same.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;

public class PrefsUtil {

    /**
     * The stored value, or 0 when there is none.
     */
    public static int getInt(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        // apply returns before the disk write finishes, but a getInt right after it already sees
        // the new value.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
