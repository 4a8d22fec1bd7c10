/*
 * Keeps one shared, fixed list of touch animation entries, each pairing a name, an icon asset path
 * and the animation class to use. The constructor fills the list once through initAssetItem, and
 * callers read it by position through getCount and getRes(int), since the name lookups answer
 * nothing. The instance is built on the first request, so the Context given then is the one every
 * entry holds from then on.
 */
package video.effect.onetouch.maker.trend.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.BalloonAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BlueFireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BoneAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BubbleAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.CarrotAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColorHeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColorStarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.EighteenAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.EmojisAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FlowerAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GlassAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoldDotAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoldSnowAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoodAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.HeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MouthAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MouthColorAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MusicNoteAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.PetalAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.PurpleFireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RedHeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RoseAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.StarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TickerTapeAnimPart;
import mobi.alriro.lib.resource.ResManager;
import mobi.alriro.lib.resource.BaseRes;

public class TouchAnimManager implements ResManager {
    /**
     * Order in this list is the order of the add calls in the constructor, and that order alone
     * decides what getRes(int) returns for each position.
     */
    private List<BaseRes> resList = new ArrayList<>();
    private static TouchAnimManager instance;
    /**
     * Creates the instance on the first call and returns that same object afterwards; the context
     * passed on any later call is ignored, because the entries already hold the first one.
     */
    public static TouchAnimManager getInstance(Context context){
        if(instance==null)
            instance = new TouchAnimManager(context);
        return instance;
    }
    private Context context;
    private TouchAnimManager(Context context){
        // Assigned before any entry is built, because initAssetItem copies this field into each
        // entry; entries built earlier would hold null.
        this.context = context;
        // Positions follow these calls, not the digits in the names: there is no ta5, so ta6 sits
        // at index 4 and ta26 at index 24, giving 25 entries in all.
        resList.add(initAssetItem("ta1", "touchanim/icons/img_touch_icon_26.png", RoseAnimPart.class));
        resList.add(initAssetItem("ta2", "touchanim/icons/img_touch_icon_30.png", MusicNoteAnimPart.class));
        resList.add(initAssetItem("ta3", "touchanim/icons/img_touch_28.png", CarrotAnimPart.class));
        resList.add(initAssetItem("ta4", "touchanim/icons/img_touch_30.png", FlowerAnimPart.class));
        resList.add(initAssetItem("ta6", "touchanim/icons/img_touch_31.png", GoodAnimPart.class));
        resList.add(initAssetItem("ta7", "touchanim/icons/img_touch_icon_25.png", MouthColorAnimPart.class));
        resList.add(initAssetItem("ta8", "touchanim/icons/img_touch_icon_18.png", PurpleFireAnimPart.class));
        resList.add(initAssetItem("ta9", "touchanim/icons/img_touch_icon_27.png", EmojisAnimPart.class));
        resList.add(initAssetItem("ta10", "touchanim/icons/img_touch_icon_16.png", ColorHeartAnimPart.class));
        resList.add(initAssetItem("ta11", "touchanim/icons/img_touch_icon_20.png", RedHeartAnimPart.class));
        resList.add(initAssetItem("ta12", "touchanim/icons/img_touch_icon_21.png", EighteenAnimPart.class));
        resList.add(initAssetItem("ta13", "touchanim/icons/img_touch_icon_24.png", ColorStarAnimPart.class));
        resList.add(initAssetItem("ta14", "touchanim/icons/img_touch_icon_22.png", GoldSnowAnimPart.class));
        resList.add(initAssetItem("ta15", "touchanim/icons/img_touch_icon_23.png", GoldDotAnimPart.class));
        resList.add(initAssetItem("ta16", "touchanim/icons/img_touch_icon_03.png", FireAnimPart.class));
        resList.add(initAssetItem("ta17", "touchanim/icons/img_touch_icon_19.png", BlueFireAnimPart.class));
        resList.add(initAssetItem("ta18", "touchanim/icons/img_touch_icon_13.png", GlassAnimPart.class));
        resList.add(initAssetItem("ta19", "touchanim/icons/img_touch_icon_11.png", BoneAnimPart.class));
        resList.add(initAssetItem("ta20", "touchanim/icons/img_touch_icon_01.png", BalloonAnimPart.class));
        resList.add(initAssetItem("ta21", "touchanim/icons/img_touch_icon_02.png", BubbleAnimPart.class));
        resList.add(initAssetItem("ta22", "touchanim/icons/img_touch_icon_04.png", HeartAnimPart.class));
        resList.add(initAssetItem("ta23", "touchanim/icons/img_touch_icon_05.png", MouthAnimPart.class));
        resList.add(initAssetItem("ta24", "touchanim/icons/img_touch_icon_06.png", PetalAnimPart.class));
        resList.add(initAssetItem("ta25", "touchanim/icons/img_touch_icon_07.png", StarAnimPart.class));
        resList.add(initAssetItem("ta26", "touchanim/icons/img_touch_icon_08.png", TickerTapeAnimPart.class));
    }

    /**
     * Builds one entry from a name, an icon path under the assets folder and an animation class,
     * all tied to the stored context. Every entry gets the same LocationType.ASSERT icon type.
     */
    private BaseRes initAssetItem(String name, String  iconFileName, Class  aClass){
        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        // Only the class object is stored here; no animation instance is created while the list is
        // built.
        res.setaClass(aClass);
        res.setIconFileName(iconFileName);
        res.setIconType(BaseRes.LocationType.ASSERT);
        return res;
    }

    @Override
    public int getCount() {
        // Stays at 25 after construction, since nothing in this class adds to or removes from the
        // list.
        return resList.size();
    }

    /**
     * Returns null for every name, even ones in the list such as ta1, so entries can only be
     * reached by position.
     */
    public BaseRes getRes(String name) {
        return null;
    }

    @Override
    public BaseRes getRes(int positoin) {
        // Valid positions run from 0 to getCount() - 1; any other value makes List.get throw
        // IndexOutOfBoundsException.
        return resList.get(positoin);
    }

    public boolean isRes(String name) {
        // Returns false for every name, including those used in the list.
        return false;
    }
}
