// Stand-in for AdMob's com.google.android.gms.ads.AdListener (play-services-ads can't be had here).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
