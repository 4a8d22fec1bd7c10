/*
 * loadAd builds a standard banner AdView, makes it the container's only child, then requests an
 * ad. getAdView returns null until loadAd has run, and each call replaces the previous view.
 */
package mobi.alriro.lib.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * An AdMob banner placed in a container.
 */
public class AdmobBannerAd {
    private AdView adView;

    public void loadAd(Activity activity, FrameLayout container, String adUnitId) {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public AdView getAdView() {
        return adView;
    }
}
