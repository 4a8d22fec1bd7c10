/*
 * Sticker group entry that carries its own VideoStickerManager and loads its asset icon with or
 * without an extra loader argument, depending on a global device flag.
 */
package video.effect.onetouch.maker.trend.resources;

import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.BaseRes;

import video.effect.onetouch.maker.trend.application.RightVideoApplication;

/**
 * 贴纸分组资源
 */
public class StickerGroupRes extends BaseRes {
    private VideoStickerManager stickerManager;

    public VideoStickerManager getStickerManager() {
        return stickerManager;
    }

    public void setStickerManager(VideoStickerManager stickerManager) {
        this.stickerManager = stickerManager;
    }

    @Override
    public Bitmap getIconBitmap() {
        // The flag is read on every call, so the loader chosen follows the flag's current value.
        if (RightVideoApplication.isMediumPhone) {
            return BitmapUtil.getImageFromAsset(getResources(), iconFileName, 2);
        } else {
            return BitmapUtil.getImageFromAsset(getResources(), iconFileName);
        }
    }
}
