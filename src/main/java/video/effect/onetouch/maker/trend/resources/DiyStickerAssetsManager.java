/*
 * Lists the user's cut-out PNG files as image stickers. The list is filled from the folder once,
 * at construction. After that it is kept in memory: addRes pushes a new cut-out to the front, and
 * removeRes drops an entry and also deletes its file. createRes can also be used on its own to
 * wrap one path.
 */
package video.effect.onetouch.maker.trend.resources;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImageStickerRes;
import mobi.alriro.ffplayerlib.resource.StickerRes;
import mobi.alriro.lib.resource.BaseRes;
import mobi.alriro.lib.resource.ResManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.type.StickerTypeEnum;
import video.effect.onetouch.maker.trend.utils.FileUtils;
import video.effect.onetouch.maker.trend.utils.StickerSwap;

/**
 * The DIY stickers: the cut-out PNGs in DIR, newest first.
 */
public class DiyStickerAssetsManager implements ResManager {

    public static final String DIR = Environment.getExternalStorageDirectory().getPath() + "/youpai/diy/";

    private List<StickerRes> resList = new ArrayList<>();

    public DiyStickerAssetsManager(Context context, StickerTypeEnum typeEnum) {
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        File[] files = new File(DIR).listFiles();
        if (files == null) {
            return;
        }
        // Every file in the folder is taken, with no filter on its extension.
        Arrays.sort(files, FileUtils.NEWEST_FIRST);
        for (File file : files) {
            resList.add(createRes(context, file.getAbsolutePath()));
        }
    }

    /**
     * An image sticker for the PNG at path, which is also its icon.
     */
    public static StickerRes createRes(Context context, String path) {
        ImageStickerRes res = new ImageStickerRes();
        res.setContext(context);
        res.setName(new File(path).getName());
        res.setGifName("diy");
        // The icon and the image are the same file, addressed by its full path.
        res.setIconType(BaseRes.LocationType.CACHE);
        res.setIconFileName(path);
        res.setImageType(BaseRes.LocationType.CACHE);
        res.setImageFileName(path);
        // Items are a sixth of the screen width, for example 180 px on a 1080 px screen.
        res.setItemSize(Math.round(ScreenInfoUtil.getScreenWidth(context) / 6.0F));
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public BaseRes getRes(int index) {
        return resList.get(index);
    }

    /**
     * Puts the sticker just cut out (the first of StickerSwap.resList) at the front.
     */
    public void addRes() {
        // Relies on the cut-out step having filled StickerSwap first. With nothing there, it adds
        // nothing.
        if (StickerSwap.resList != null && StickerSwap.resList.size() > 0) {
            resList.add(0, StickerSwap.resList.get(0));
        }
    }

    /**
     * Deletes the sticker's file and its entry.
     */
    public void removeRes(int index) {
        // For entries made by createRes, the icon path is the image path, so this deletes the
        // sticker's file. An index out of range throws before anything is deleted.
        new File(resList.remove(index).getIconFileName()).delete();
    }
}
