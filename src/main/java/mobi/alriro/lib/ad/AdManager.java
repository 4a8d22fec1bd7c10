/*
 * A factory that returns a new, unloaded AdmobBannerAd on every call.
 */
package mobi.alriro.lib.ad;

public class AdManager {
    public static AdmobBannerAd getBannerAd() {
        return new AdmobBannerAd();
    }
}
