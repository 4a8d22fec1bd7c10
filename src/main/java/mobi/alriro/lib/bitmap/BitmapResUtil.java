package mobi.alriro.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapResUtil {
    public static Bitmap getImageFromRes(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }
}
