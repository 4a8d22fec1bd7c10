// Stand-in for AdMob's com.google.android.gms.ads.formats.NativeContentAdView: a plain layout that
// remembers its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    private View logoView, headlineView, imageView, callToActionView;

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    public View getLogoView() {
        return logoView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public View getImageView() {
        return imageView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    /**
     * Ignores the ad; AdMob's view registers it with the asset views for clicks and impressions.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
