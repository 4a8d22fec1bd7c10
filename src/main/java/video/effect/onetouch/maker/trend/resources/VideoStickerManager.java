/*
 * Builds the list of stickers for one sticker type from folders under the app's assets, choosing
 * the folders and the item size once in the constructor. Image folders give one ImageStickerRes
 * per file. Animated folders pair files from an icon subfolder and a gif subfolder by position,
 * giving a FrameSequenceStickerRes when the path contains webp and a GifStickerRes otherwise.
 * Callers then read the finished list by position through getCount and getRes(int), and the list
 * does not change afterwards.
 */
package video.effect.onetouch.maker.trend.resources;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FrameSequenceStickerRes;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImageStickerRes;
import mobi.alriro.ffplayerlib.resource.StickerRes;
import mobi.alriro.lib.resource.ResManager;
import mobi.alriro.lib.resource.BaseRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.type.StickerTypeEnum;

public class VideoStickerManager implements ResManager {
    private List<StickerRes> stickerResList;
    private Context context;
    /**
     * Returned by getType so callers can tell which set this manager holds; the list itself is
     * filled from it only once, in the constructor.
     */
    private StickerTypeEnum type;

    public VideoStickerManager(Context context, StickerTypeEnum type) {
        this.context = context;
        stickerResList = new ArrayList<>();
        this.type = type;

        // A type not matched here leaves the list empty, so getCount() returns 0. GIFLIGHT,
        // GIFTHUGLIFE and FIRE use a size of a third of the screen width, and the rest use a sixth.
        // For a value of 1080 that is 360 against 180.
        if (type == StickerTypeEnum.EMOJI) {
            loadImageSticker("emoji");
        } else if (type == StickerTypeEnum.GIFEMOJI) {
            loadGifSticker("emoji_gif", "gif_emoji");
        } else if (type == StickerTypeEnum.GIFLIGHT) {
            loadGifSticker("light_gif", "gif_light", Math.round(ScreenInfoUtil.getScreenWidth(context) / 3.0F));
        } else if (type == StickerTypeEnum.GIFTHUGLIFE) {
            loadGifSticker("thug_life_gif", "gif_thug_life", Math.round(ScreenInfoUtil.getScreenWidth(context) / 3.0F));
        } else if (type == StickerTypeEnum.FIRE) {
            loadImageSticker("fire", Math.round(ScreenInfoUtil.getScreenWidth(context) / 3.0F));
        } else if (type == StickerTypeEnum.GIFCMOJI) {
            loadGifSticker("cmoji_gif", "gif_cmoji");
        } else if (type == StickerTypeEnum.GIFLOVEDAY) {
            loadGifSticker("loveday_gif", "gif_loveday");
        } else if (type == StickerTypeEnum.LOVEDAY1) {
            loadImageSticker("loveday_1");
        } else if (type == StickerTypeEnum.LOVEDAY2) {
            loadImageSticker("loveday_2");
        } else if (type == StickerTypeEnum.PMOJI) {
            loadImageSticker("pmoji");
        } else if (type == StickerTypeEnum.QMOJI) {
            loadGifSticker("qmoji_gif", "gif_qmoji");
        } else if (type == StickerTypeEnum.RAINBOW) {
            loadImageSticker("rainbow");
        } else if (type == StickerTypeEnum.UNICORN) {
            loadImageSticker("unicorn");
        } else if (type == StickerTypeEnum.SUNGLASSES) {
            loadImageSticker("sunglasses");
        } else if (type == StickerTypeEnum.MOTHERSDAY) {
            loadGifSticker("mothersday", "gif_mothersday");
        } else if (type == StickerTypeEnum.MOTHERSDAY_1) {
            loadImageSticker("mothersday_1");
        } else if (type == StickerTypeEnum.MOTHERSDAY_2) {
            loadImageSticker("mothersday_2");
        } else if (type == StickerTypeEnum.CHILDHOOD) {
            loadGifSticker("childhood_gif", "gif_childhood");
        } else if (type == StickerTypeEnum.FLAG) {
            loadImageSticker("flag");
        } else if (type == StickerTypeEnum.FOOTBALL) {
            loadImageSticker("football");
        } else if (type == StickerTypeEnum.SOCIAL_IOCN) {
            loadImageSticker("social_icon");
        }
    }

    private void loadImageSticker(String folder) {
        loadImageSticker(folder, Math.round(ScreenInfoUtil.getScreenWidth(context) / 6.0F));
    }

    private void loadImageSticker(String folder, int size) {
        try {
            // Each name returned by the listing becomes one sticker, in the order the listing
            // gives.
            String[] names = this.context.getAssets().list("stickers/" + folder);

            for (String str : names) {
                // For folder emoji and a file a.png this yields name emoji_a.png, group emoji and
                // path stickers/emoji/a.png.
                stickerResList
                        .add(initResItem(context, folder, folder + "_" + str, "stickers/" + folder + "/" + str,size));
            }
        } catch (IOException e) {
            // If the listing fails, the exception is printed, nothing from this folder is added,
            // and the constructor still completes.
            e.printStackTrace();
        }
    }

    private void loadGifSticker(String folderName, String genericName) {
        loadGifSticker(folderName, genericName, Math.round(ScreenInfoUtil.getScreenWidth(context) / 6.0F));
    }

    private void loadGifSticker(String folderName, String genericName, int size) {
        try {
            // The icon and the gif subfolder of one set are listed separately, so a sticker's icon
            // and its animation are matched only by their index in these two arrays.
            String[] icons = this.context.getAssets().list("stickers/" + genericName + "/icon");
            String[] gifs = this.context.getAssets().list("stickers/" + genericName + "/gif");

            // icons and gifs are paired by their position in the listings
            for (int p=0; p<gifs.length; p++) {
                // The loop is bounded by gifs.length, so icons must hold at least as many names or
                // icons[p] throws ArrayIndexOutOfBoundsException; any extra icons are never used.
                String icon = icons[p];
                String gif = gifs[p];

                // For light_gif and gif_light the first item gets group gif_light_gif, name
                // light_gif_0, icon stickers/gif_light/icon/ plus icons[0], and gif
                // stickers/gif_light/gif/ plus gifs[0].
                stickerResList.add(initResItem(context, "gif_" + folderName, folderName + "_" + p,
                        "stickers/" + genericName + "/icon/" + icon,
                        "stickers/" + genericName + "/gif/" + gif, size));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private StickerRes initResItem(Context context, String group, String name, String iconFileName, String fileName,int size) {
        // This is a substring test on the whole path, so webp anywhere in it, in a folder or a
        // file name, selects the frame-sequence type.
        if (fileName.contains("webp")) {
            FrameSequenceStickerRes item = new FrameSequenceStickerRes();
            item.setContext(context);
            item.setName(name);
            item.setGifName(group);
            item.setGifPath(fileName);
            item.setIconType(BaseRes.LocationType.ASSERT);
            item.setIconFileName(iconFileName);
            item.setItemSize(size);
            return item;
        } else {
            GifStickerRes item = new GifStickerRes();
            item.setContext(context);
            item.setName(name);
            item.setGifName(group);
            item.setGifPath(fileName);
            item.setIconType(BaseRes.LocationType.ASSERT);
            item.setIconFileName(iconFileName);
            item.setItemSize(size);
            return item;
        }
    }

    private StickerRes initResItem(Context context, String group, String name, String fileName,int size) {
        // Plain image stickers store their file through the image fields, not the icon fields used
        // by the animated branch, and get no separate gif path.
        StickerRes item = new ImageStickerRes();
        item.setContext(context);
        item.setName(name);
        item.setImageType(BaseRes.LocationType.ASSERT);
        item.setImageFileName(fileName);
        item.setGifName(group);
        item.setItemSize(size);
        return item;
    }

    @Override
    public int getCount() {
        return stickerResList.size();
    }

    public BaseRes getRes(String name) {
        // Returns null for every name, so stickers can only be reached by position.
        return null;
    }

    @Override
    public BaseRes getRes(int positoin) {
        // Valid positions run from 0 to getCount() - 1; any other value makes List.get throw
        // IndexOutOfBoundsException, and that includes every position when the type matched no
        // folder.
        return stickerResList.get(positoin);
    }

    /**
     * Returns false for every name, including ones built into the list.
     */
    public boolean isRes(String name) {
        return false;
    }

    public StickerTypeEnum getType() {
        return type;
    }
}
