/*
 * Sizes the video preview from ScreenInfoUtil, so the size changes with orientation.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;

public class ScreenUtil {

    /**
     * The edge of the square video preview: the screen width.
     */
    public static int getVideoSize(Context context) {
        return ScreenInfoUtil.getScreenWidth(context);
    }
}
