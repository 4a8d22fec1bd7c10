package video.effect.onetouch.maker.trend.resources;

import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.BaseRes;

import video.effect.onetouch.maker.trend.application.RightVideoApplication;

public class TouchAnimRes extends BaseRes {
    private Class aClass;

    public void setaClass(Class aClass) {
        this.aClass = aClass;
    }
    public Class getaClass() {
        return aClass;
    }

    /**
     * Loads the icon from iconFileName. The extra argument 2 is passed to the decode only when
     * isMediumPhone is set.
     */
    @Override
    public Bitmap getIconBitmap() {
        if(RightVideoApplication.isMediumPhone){
            return BitmapUtil.getImageFromAsset(getResources(), iconFileName,2);
        }

        return BitmapUtil.getImageFromAsset(getResources(), iconFileName);
    }

}
