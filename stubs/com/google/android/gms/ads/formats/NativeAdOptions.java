// Stand-in for AdMob's com.google.android.gms.ads.formats.NativeAdOptions.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    public static class Builder {

        /**
         * No options here, unlike AdMob's builder.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
