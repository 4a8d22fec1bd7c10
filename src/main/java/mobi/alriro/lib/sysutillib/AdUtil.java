/*
 * Answers two questions: whether a connected network exists, and whether the "ad_removed" flag in
 * the "ad" preferences is set.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // isConnected is false for a network that is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * True once the ad removal was bought; nothing is bought here, so the flag stays unset.
     */
    public static boolean isAdRemoved(Context context) {
        // Defaults to false when the key was never written.
        return context.getSharedPreferences("ad", Context.MODE_PRIVATE).getBoolean("ad_removed", false);
    }
}
