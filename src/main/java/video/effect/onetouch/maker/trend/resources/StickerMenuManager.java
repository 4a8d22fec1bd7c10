/*
 * Builds, once per process, the list of nineteen sticker groups and serves them by position
 * through ResManager. Each StickerGroupRes gets an asset icon and its own new VideoStickerManager
 * for one StickerTypeEnum value. Every sticker manager is therefore created eagerly, all at once,
 * when getInstance first runs. Lookup by path name is not supported.
 */
package video.effect.onetouch.maker.trend.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.ResManager;
import mobi.alriro.lib.resource.BaseRes;

import video.effect.onetouch.maker.trend.type.StickerTypeEnum;

public class StickerMenuManager implements ResManager {
    /**
     * Lazily created shared instance; never replaced once assigned.
     */
    private static StickerMenuManager stickerManager;
    private Context context;
    /**
     * Entry order is display order, from "group1" at index 0 through "group19" at index 18.
     */
    private List<StickerGroupRes> groupResList;

    /**
     * Only the first caller's Context is kept and passed into all nineteen VideoStickerManager
     * instances.
     */
    public static StickerMenuManager getInstance(Context context) {
        if (stickerManager == null)
            stickerManager = new StickerMenuManager(context);
        return stickerManager;
    }

    private StickerMenuManager(Context context) {
        this.context = context;
        groupResList = new ArrayList<>();
        // Some group icons come from the shared group-icon folder; others reuse a sticker image
        // from the group's own folder, such as "stickers/rainbow/20.webp".
        groupResList.add(initResItem(context, "group1", "stickers/icon_group/img_diy_sticker.png", StickerTypeEnum.DIY));
        groupResList.add(initResItem(context, "group2", "stickers/icon_group/img_qmoji_icon.webp", StickerTypeEnum.QMOJI));
        groupResList.add(initResItem(context, "group3", "stickers/gif_emoji/icon/img_01.webp", StickerTypeEnum.GIFEMOJI));
        groupResList.add(initResItem(context, "group4", "stickers/rainbow/20.webp", StickerTypeEnum.RAINBOW));
        groupResList.add(initResItem(context, "group5", "stickers/icon_group/img_football_icon.webp", StickerTypeEnum.FOOTBALL));
        groupResList.add(initResItem(context, "group6", "stickers/icon_group/img_flag_icon.webp", StickerTypeEnum.FLAG));
        groupResList.add(initResItem(context, "group7", "stickers/social_icon/04.webp", StickerTypeEnum.SOCIAL_IOCN));
        groupResList.add(initResItem(context, "group8", "stickers/icon_group/img_childhood_icon.webp", StickerTypeEnum.CHILDHOOD));
        groupResList.add(initResItem(context, "group9", "stickers/icon_group/glass_icon.webp", StickerTypeEnum.SUNGLASSES));
        groupResList.add(initResItem(context, "group10", "stickers/unicorn/16.webp", StickerTypeEnum.UNICORN));
        groupResList.add(initResItem(context, "group11", "stickers/pmoji/01.png", StickerTypeEnum.PMOJI));
        groupResList.add(initResItem(context, "group12", "stickers/icon_group/img_cmoji_icon.webp", StickerTypeEnum.GIFCMOJI));
        groupResList.add(initResItem(context, "group13", "stickers/icon_group/img_loveday_icon.webp", StickerTypeEnum.GIFLOVEDAY));
        groupResList.add(initResItem(context, "group14", "stickers/loveday_1/01.webp", StickerTypeEnum.LOVEDAY1));
        groupResList.add(initResItem(context, "group15", "stickers/loveday_2/01.webp", StickerTypeEnum.LOVEDAY2));
        groupResList.add(initResItem(context, "group16", "stickers/icon_group/img_light_icon.webp", StickerTypeEnum.GIFLIGHT));
        groupResList.add(initResItem(context, "group17", "stickers/icon_group/img_thuglife_icon.webp", StickerTypeEnum.GIFTHUGLIFE));
        groupResList.add(initResItem(context, "group18", "stickers/icon_group/img_fire2_01.webp", StickerTypeEnum.FIRE));
        groupResList.add(initResItem(context, "group19", "stickers/icon_group/img_icon_sticker01.webp", StickerTypeEnum.EMOJI));
    }

    private StickerGroupRes initResItem(Context context, String name,
                                        String fileName, StickerTypeEnum typeEnum) {
        StickerGroupRes res = new StickerGroupRes();
        res.setContext(context);
        res.setName(name);
        res.setIconType(BaseRes.LocationType.ASSERT);
        res.setIconFileName(fileName);
        // Each call constructs a new VideoStickerManager, so no two groups share one.
        res.setStickerManager(new VideoStickerManager(context, typeEnum));
        return res;
    }

    @Override
    public int getCount() {
        // Always 19, since groups are added only in the constructor.
        return groupResList.size();
    }

    @Override
    public BaseRes getRes(int index) {
        // No bounds check: ArrayList.get throws IndexOutOfBoundsException outside 0..18.
        return groupResList.get(index);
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
