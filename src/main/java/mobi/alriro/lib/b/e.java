package mobi.alriro.lib.b;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class e {
    public static Bitmap b(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }
}
