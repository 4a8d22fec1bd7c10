/*
 * Builds, once per process, the list of frame entries and serves them by position through
 * ResManager. Two overloads of initAssetsItem decide the entry type from their third argument. A
 * Class gives a TouchAnimRes that records which frame-part class to use, and a String gives a
 * GifFrameRes that records an asset path for the frame. The constructor stores the Context in a
 * field before filling the list, because both overloads read it from there rather than taking it
 * as a parameter.
 */
package video.effect.onetouch.maker.trend.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.frame.EggFramePart;
import mobi.alriro.ffplayerlib.frame.GoldFramePart;
import mobi.alriro.ffplayerlib.frame.GoldHeartFramePart;
import mobi.alriro.ffplayerlib.frame.GrassFramePart;
import mobi.alriro.ffplayerlib.frame.MosaicFramePart;
import mobi.alriro.ffplayerlib.frame.MotherLoveFramePart;
import mobi.alriro.ffplayerlib.frame.PurpleHeartFramePart;
import mobi.alriro.lib.resource.ResManager;
import mobi.alriro.lib.resource.BaseRes;

/**
 * 边框资源列表管理器
 *
 */
public class FrameItemMananger implements ResManager {
    /**
     * Mixed list of TouchAnimRes and GifFrameRes entries in display order. Names are not a
     * contiguous sequence; for example, "3" and "4" never appear.
     */
    private List<BaseRes> resList;

    private static FrameItemMananger itemManager;

    /**
     * Copied into every item, so it must be assigned before either initAssetsItem overload runs.
     */
    private Context context;

    /**
     * As with the other managers here, only the first caller's Context is kept; later arguments
     * are ignored.
     */
    public static FrameItemMananger getInstance(Context context) {
        if (itemManager == null) {
            itemManager = new FrameItemMananger(context);
        }
        return itemManager;
    }

    private FrameItemMananger(Context context) {
        // Assigned first because the initAssetsItem overloads read this field while the list is
        // being filled.
        this.context = context;
        resList = new ArrayList<>();
        // Overload resolution picks the Class version here, so this entry becomes a TouchAnimRes.
        resList.add(initAssetsItem("1", "frame/icon/img_frame_33.png", GrassFramePart.class));
        resList.add(initAssetsItem("2", "frame/icon/img_frame_icon_34.webp", MotherLoveFramePart.class));
        resList.add(initAssetsItem("5", "frame/icon/img_frame_35.png", EggFramePart.class));
        // A String third argument selects the GifFrameRes overload. The path points either at a
        // single .webp file, as here, or at an asset folder such as "frame/light" further down.
        resList.add(initAssetsItem("6", "frame/icon/img_frame_icon_30.webp", "frame/gif/15.webp"));
        resList.add(initAssetsItem("7", "frame/icon/img_frame_icon_31.webp", GoldHeartFramePart.class));
        resList.add(initAssetsItem("8", "frame/icon/img_frame_icon_32.webp", PurpleHeartFramePart.class));
        resList.add(initAssetsItem("9", "frame/icon/img_frame_icon_28.webp", "frame/gif/12.webp"));
        resList.add(initAssetsItem("10", "frame/icon/img_frame_icon_29.webp", "frame/light"));
        resList.add(initAssetsItem("11", "frame/icon/img_frame_icon_24.webp", "frame/hat"));
        resList.add(initAssetsItem("12", "frame/icon/img_frame_icon_26.webp", "frame/gif/13.webp"));
        resList.add(initAssetsItem("13", "frame/icon/img_frame_icon_27.webp", "frame/gif/14.webp"));
        resList.add(initAssetsItem("14", "frame/icon/img_frame_icon_12.webp", GoldFramePart.class));
        resList.add(initAssetsItem("15", "frame/icon/img_frame_icon_13.webp", "frame/gif/11.webp"));
        resList.add(initAssetsItem("16", "frame/icon/img_frame_icon_20.webp", MosaicFramePart.class));
        resList.add(initAssetsItem("17", "frame/icon/img_frame_icon_02.webp", "frame/gif/02.webp"));
        resList.add(initAssetsItem("18", "frame/icon/img_frame_icon_03.webp", "frame/gif/03.webp"));
        resList.add(initAssetsItem("19", "frame/icon/img_frame_icon_05.webp", "frame/gif/05.webp"));
        resList.add(initAssetsItem("20", "frame/icon/img_frame_icon_06.webp", "frame/gif/06.webp"));
        resList.add(initAssetsItem("21", "frame/icon/img_frame_icon_07.webp", "frame/gif/07.webp"));
        resList.add(initAssetsItem("22", "frame/icon/img_frame_icon_08.webp", "frame/gif/08.webp"));
        resList.add(initAssetsItem("21", "frame/icon/img_frame_icon_09.webp", "frame/gif/09.webp"));
        resList.add(initAssetsItem("22", "frame/icon/img_frame_icon_10.webp", "frame/gif/10.webp"));
        resList.add(initAssetsItem("23", "frame/icon/img_frame_icon_11.webp", "frame/rain"));
    }

    @SuppressWarnings({"rawtypes"})
    private TouchAnimRes initAssetsItem(String name, String IconFileName, Class aClass) {
        TouchAnimRes item = new TouchAnimRes();
        item.setContext(context);
        item.setName(name);
        item.setaClass(aClass);
        item.setIconFileName(IconFileName);
        item.setIconType(BaseRes.LocationType.ASSERT);
        return item;
    }

    /**
     * ConFileName becomes the icon path and FramePath the frame source. Both are used with an
     * ASSERT icon type, so they are asset-relative paths.
     */
    private GifFrameRes initAssetsItem(String name, String ConFileName, String FramePath) {
        GifFrameRes item = new GifFrameRes();
        item.setContext(context);
        item.setName(name);
        item.setIconType(BaseRes.LocationType.ASSERT);
        item.setIconFileName(ConFileName);
        item.setFramePath(FramePath);
        return item;
    }

    @Override
    public int getCount() {
        // Always 23 after construction, since the list is filled only in the constructor.
        return resList.size();
    }

    @Override
    public BaseRes getRes(int index) {
        // No bounds check: ArrayList.get throws IndexOutOfBoundsException for an index outside the
        // list.
        return resList.get(index);
    }

    /**
     * Path-name lookup is not supported: this method and getRes(String) give false and null for
     * any input.
     */
    public boolean isRes(String pathName) {
        return false;
    }

    public BaseRes getRes(String pathName) {
        return null;
    }
}
