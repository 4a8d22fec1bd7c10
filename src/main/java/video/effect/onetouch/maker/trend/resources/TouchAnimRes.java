package video.effect.onetouch.maker.trend.resources;

import android.graphics.Bitmap;

import mobi.alriro.lib.b.e;
import mobi.alriro.lib.resource.d;

import video.effect.onetouch.maker.trend.application.RightVideoApplication;

public class TouchAnimRes extends d {
    private Class aClass;

    public void setaClass(Class aClass) {
        this.aClass = aClass;
    }
    public Class getaClass() {
        return aClass;
    }

    /**
     * Loads the icon from iconFileName. The extra argument 2 is passed to e.a only when
     * isMediumPhone is set.
     */
    @Override
    public Bitmap getIconBitmap() {
        if(RightVideoApplication.isMediumPhone){
            return e.a(getResources(), iconFileName,2);
        }

        return e.a(getResources(), iconFileName);
    }

}
