// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (the SDK can't be had here).
package com.facebook.ads;

public interface Ad {
}
