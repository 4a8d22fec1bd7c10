/*
 * Builds the background choices once per process and serves them by index through ResManager. Each
 * entry's icon is an asset. The six image entries also name that same asset as the picture to
 * draw, while the blur entry has no image because its picture is made from the frame.
 */
package video.effect.onetouch.maker.trend.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.resource.BaseRes;
import mobi.alriro.lib.resource.ResManager;

/**
 * Singleton list of backgrounds. Index 0 blurs the picture itself; the others are asset images.
 */
public class BgImageManager implements ResManager {

    private static BgImageManager manager;

    private List<BackgroundRes> resList = new ArrayList<>();

    public static BgImageManager getInstance(Context context) {
        if (manager == null) {
            // The application context is kept because the singleton outlives any one screen. Later
            // calls ignore their context argument.
            manager = new BgImageManager(context.getApplicationContext());
        }
        return manager;
    }

    private BgImageManager(Context context) {
        resList.add(initItem(context, new BlurBackgroundRes(), "background/img_bg_blur.png"));
        // Produces img_bg_01 through img_bg_06. The fixed "0" prefix only fits single-digit
        // numbers.
        for (int i = 1; i <= 6; i++) {
            String file = "background/img_bg_0" + i + ".png";
            BackgroundRes res = initItem(context, new BackgroundRes(), file);
            res.setImageType(BaseRes.LocationType.ASSERT);
            res.setImageFileName(file);
            resList.add(res);
        }
    }

    private BackgroundRes initItem(Context context, BackgroundRes res, String icon) {
        res.setContext(context);
        res.setIconType(BaseRes.LocationType.ASSERT);
        res.setIconFileName(icon);
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public BaseRes getRes(int index) {
        // Indexes outside 0 to getCount() - 1 throw, as ArrayList does.
        return resList.get(index);
    }
}
