// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView: a plain, empty layout view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows nothing; the real view displays the ad's media.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
