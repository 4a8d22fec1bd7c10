/*
 * Holds the ad ids for each screen and the isChina switch that StudioActivity reads to choose
 * AdMob over Facebook. It also has two helpers that read the screen width through
 * RightVideoApplication.context.
 */
package video.effect.onetouch.maker.trend.activity;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.application.RightVideoApplication;

/**
 * Ad placement ids per screen, plus settings derived from the screen width.
 */
public class SysConfig {
    /**
     * Facebook placement ids, passed to NativeAd when a screen's ad is built; FACEBOOK_STUDIO is
     * the one StudioActivity uses.
     */
    public static final String FACEBOOK_PHOTO_MAIN = "YOUR_FACEBOOK_PLACEMENT_ID_PHOTO_MAIN";
    public static final String FACEBOOK_SHARE = "YOUR_FACEBOOK_PLACEMENT_ID_SHARE";
    public static final String FACEBOOK_PHOTO_GALLERY = "YOUR_FACEBOOK_PLACEMENT_ID_PHOTO_GALLERY";
    public static final String FACEBOOK_VIDEO_MAIN = "YOUR_FACEBOOK_PLACEMENT_ID_VIDEO_MAIN";
    public static final String FACEBOOK_STUDIO = "YOUR_FACEBOOK_PLACEMENT_ID_STUDIO";
    public static final String FACEBOOK_VIDEO_GALLERY = "YOUR_FACEBOOK_PLACEMENT_ID_VIDEO_GALLERY";

    /**
     * AdMob unit ids, passed to AdLoader.Builder; ADMOIB_STUDIO is the one StudioActivity uses.
     */
    public static final String ADMOIB_PHOTO_MAIN = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String ADMOIB_SHARE = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String ADMOIB_PHOTO_GALLERY = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String ADMOIB_VIDEO_MAIN = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String ADMOIB_VIDEO_GALLERY_NATIVE = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String ADMOIB_STUDIO = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String ADMOIB_VIDEO_GALLERY = "YOUR_ADMOB_AD_UNIT_ID";

    /**
     * Not final and false by default; while false, StudioActivity tries Facebook before AdMob.
     */
    public static boolean isChina = false;
    /**
     * The result is 720 when the screen width is at most 960. For larger values, the further
     * getScreenWidth calls below choose it.
     */
    public static int getImageQuality(){
        int screenWidth = ScreenInfoUtil.getScreenWidth(RightVideoApplication.context);
        int imageQuality = 640;
        if(screenWidth <= 960){
            imageQuality = 720;
        }else if (ScreenInfoUtil.getScreenWidth(RightVideoApplication.context) > 720){
            if(ScreenInfoUtil.getScreenWidth(RightVideoApplication.context) <= 640){
                imageQuality = 540;
            }else if(ScreenInfoUtil.getScreenWidth(RightVideoApplication.context) <= 540){
                imageQuality = 480;
            }else if(ScreenInfoUtil.getScreenWidth(RightVideoApplication.context) <= 540){
                imageQuality = 320;
            }else{
                imageQuality = 800;
            }
        }
        return imageQuality;
    }
    /**
     * True when the screen width is 480 or less.
     */
    public static boolean isMinScreen(){
        return (ScreenInfoUtil.getScreenWidth(RightVideoApplication.context) <= 480);
    }
}
