/*
 * Runs the permission flow for one activity. attach finds or adds the fragment under a fixed tag,
 * setRequestedPermissions stores the list, and checkPermissions either answers at once or starts a
 * system request. The answer to that request arrives later through the listener. Because the
 * request is made by the fragment, the result comes back to this fragment's
 * onRequestPermissionsResult.
 */
package video.effect.onetouch.maker.trend.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment without a view that asks for runtime permissions and reports the result to its
 * activity, which must implement PermissionsListener.
 */
public class PermissionsHelper extends Fragment {

    private static final String TAG = "PermissionsHelper";
    private static final int REQUEST_CODE = 1;

    /**
     * With the list left empty, checkPermissions returns true at once.
     */
    private String[] permissions = new String[0];
    private PermissionsListener listener;

    /**
     * Runtime permission prompts apply from API 23, Marshmallow, onward.
     */
    public static boolean isMorHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static PermissionsHelper attach(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Looking the fragment up by tag reuses the one the FragmentManager already holds, so
        // repeated calls don't stack helpers.
        PermissionsHelper helper = (PermissionsHelper) fm.findFragmentByTag(TAG);
        if (helper == null) {
            helper = new PermissionsHelper();
            // commitNow attaches the fragment synchronously, so onAttach has set the listener
            // before the helper is returned.
            fm.beginTransaction().add(helper, TAG).commitNow();
        }
        return helper;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the activity does not implement PermissionsListener.
        listener = (PermissionsListener) context;
    }

    public void setRequestedPermissions(String... permissions) {
        this.permissions = permissions;
    }

    /**
     * Returns true when all are granted; otherwise requests the missing ones and returns false.
     */
    public boolean checkPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing permissions are requested. The answer is not matched against
        // REQUEST_CODE when it arrives.
        requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                failed.add(permissions[i]);
            }
        }
        // For example, if camera and storage were requested and only camera was granted,
        // onPermissionsFailed receives just the storage permission.
        if (failed.isEmpty()) {
            listener.onPermissionsSatisfied();
        } else {
            listener.onPermissionsFailed(failed.toArray(new String[0]));
        }
    }

    public interface PermissionsListener {
        void onPermissionsSatisfied();

        void onPermissionsFailed(String[] failedPermissions);
    }
}
