package mobi.alriro.lib.sysutillib;

import android.content.Context;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The edge of the square video preview: the screen width.
     */
    public static int getVideoSize(Context context) {
        return getScreenWidth(context);
    }
}
