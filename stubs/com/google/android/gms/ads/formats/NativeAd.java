// Stand-in for AdMob's com.google.android.gms.ads.formats.NativeAd: no ad is ever loaded, so it has no instances.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
