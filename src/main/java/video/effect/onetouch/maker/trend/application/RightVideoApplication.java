/*
 * Sets up process-wide state once at launch: it publishes the application context through a static
 * field and to the player library, starts xUtils, and sorts the device into a size class by screen
 * width.
 */
package video.effect.onetouch.maker.trend.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import org.xutils.x;

import mobi.alriro.ffplayerlib.player.PlayerContext;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class RightVideoApplication extends Application {
    public static Context context;
    public static Typeface TextFont = Typeface.DEFAULT;
    public static boolean isLowPhone;
    public static boolean isMediumPhone;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        PlayerContext.context = this;
        x.Ext.init(this);
        int width = PhoneWidth();
        isLowPhone = width < 480;
        isMediumPhone = !isLowPhone && width < 1080;
    }

    public static int PhoneWidth() {
        return ScreenInfoUtil.getScreenWidth(context);
    }
}
