// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd. No network: every load ends in
// onError with AdError.NO_FILL, posted to the main thread, so no ad ever has a title or an icon.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AbstractAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public void unregisterView() {
    }

    /** Ends the ad: no callback comes after this. */
    public void destroy() {
        listener = null;
    }

    /**
     * Wires no clicks or impressions, unlike Audience Network's NativeAd.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    /**
     * Leaves the view as it is; the real method loads the image into it.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public static class Image {
    }
}
