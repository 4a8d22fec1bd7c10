// Stand-in for Facebook Audience Network's com.facebook.ads.AdChoicesView: a plain, empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    /**
     * The ad arguments are ignored; Audience Network's view shows the AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
