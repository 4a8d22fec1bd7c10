// Stand-in for Facebook Audience Network's com.facebook.ads.AbstractAdListener: callbacks that do nothing.
package com.facebook.ads;

public abstract class AbstractAdListener {

    public void onAdLoaded(Ad ad) {
    }

    public void onError(Ad ad, AdError error) {
    }

    public void onLoggingImpression(Ad ad) {
    }
}
