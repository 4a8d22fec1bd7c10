package video.effect.onetouch.maker.trend.resources;

import android.graphics.Bitmap;

import mobi.alriro.lib.b.e;
import mobi.alriro.lib.resource.d;

import video.effect.onetouch.maker.trend.application.RightVideoApplication;

/**
 * 贴纸分组资源
 */
public class StickerGroupRes extends d {
    private VideoStickerManager stickerManager;

    public VideoStickerManager getStickerManager() {
        return stickerManager;
    }

    public void setStickerManager(VideoStickerManager stickerManager) {
        this.stickerManager = stickerManager;
    }

    /**
     * The file name is always used, whatever the icon type. Medium phones use the three-argument
     * decode with 2.
     */
    @Override
    public Bitmap getIconBitmap() {
        if (RightVideoApplication.isMediumPhone) {
            return e.a(getResources(), iconFileName, 2);
        } else {
            return e.a(getResources(), iconFileName);
        }
    }
}
