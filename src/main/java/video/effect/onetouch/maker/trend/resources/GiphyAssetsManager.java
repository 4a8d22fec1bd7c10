/*
 * Turns GIF and WebP files found in a folder on external storage into sticker entries and serves
 * them through ResManager. The constructor stores the Context and scans the folder only for
 * StickerTypeEnum.GIPHY; for any other non-null type the list starts empty. initListFromNative
 * builds each entry through initResItem, which picks the entry class from the file path. addRes
 * and removeRes then change the list at run time: addRes takes entries from the shared
 * GifSwap.resList, and removeRes also deletes files from storage.
 */
package video.effect.onetouch.maker.trend.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FrameSequenceStickerRes;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImageStickerRes;
import mobi.alriro.ffplayerlib.resource.StickerRes;
import mobi.alriro.lib.resource.ResManager;
import mobi.alriro.lib.resource.BaseRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.type.StickerTypeEnum;
import video.effect.onetouch.maker.trend.utils.GifSwap;

/**
 * 图贴资源管理器
 */
public class GiphyAssetsManager implements ResManager {
    //上下文对象
    private Context mContext;
    //存储资源列表
    private List<StickerRes> resList;

    /**
     * 资源管理器构造函数
     *
     * @param context  上下文对象
     * @param typeEnum 资源类型
     */
    public GiphyAssetsManager(Context context, StickerTypeEnum typeEnum) {
        this.mContext = context;
        // A null type returns before resList is created, so the list stays null for this instance.
        if (typeEnum == null) {
            return;
        }
        resList = new ArrayList<StickerRes>();
        if (typeEnum == StickerTypeEnum.GIPHY) {
            initListFromNative();
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * 下标越界时返回第一个资源
     */
    @Override
    public BaseRes getRes(int index) {
        if (index < resList.size()) {
            return resList.get(index);
        } else {
            return resList.get(0);
        }
    }

    public boolean isRes(String pathName) {
        return false;
    }

    public BaseRes getRes(String pathName) {
        // Linear search by exact name; compareTo returning 0 matches the same strings as equals.
        // Scanned entries are named by their plain file name, for example "g_12345.gif", not by
        // the "giphy_" key. The first match wins, and the method returns null when nothing
        // matches.
        BaseRes res = null;
        int size = resList.size();
        for (int i = 0; i < size; i++) {
            res = resList.get(i);
            if (res.getName().compareTo(pathName) == 0) {
                return res;
            }
        }
        return null;
    }

    /**
     * 从本地目录加载 GIF 资源
     */
    private void initListFromNative() {
        mobi.alriro.lib.pathutil.PathNameUtil.toFolderName(mContext.getPackageName());
        // Scans one fixed folder under the external storage root. Nothing is added if that path is
        // missing or is not a directory.
        String yoppath = Environment.getExternalStorageDirectory().toString() + "/youpai/gif";
        File file = new File(yoppath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read, and the list then stays
            // empty.
            if (files == null) {
                return;
            }
            // One sixth of the screen width, rounded; for example, 1080 gives 180.
            int iconSize = Math.round(ScreenInfoUtil.getScreenWidth(mContext) / 6.0F);
            for (int i = 0; i < files.length; i++) {
                File imageFile = files[i];
                // Only non-empty files become entries; zero-length files are deleted from storage
                // instead.
                if (imageFile != null && imageFile.length() != 0) {
                    String filepath = imageFile.getAbsolutePath();
                    // Keeps the text after the last "/"; for example, ".../gif/g_12345.gif" gives
                    // "g_12345.gif".
                    String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
                    long gkey;
                    try {
                        // Takes the text between the first "_" and the first "."; for example,
                        // "g_12345.gif" gives "12345". With no "_", it starts at index 0. A name
                        // with no such text takes the current time.
                        String keyid = filename.substring(filename.indexOf("_") + 1,
                                filename.indexOf("."));
                        // A name with no "." makes substring throw, and non-digit text makes
                        // Long.valueOf throw NumberFormatException. Both are caught below.
                        gkey = Long.valueOf(keyid);
                    } catch (Exception e) {
                        gkey = System.currentTimeMillis();
                    }
                    // The "giphy_"-prefixed name becomes the gif name and the plain file name the
                    // entry name. The same absolute path serves as both icon file and frame path.
                    // Entries follow listFiles order, which File does not define.
                    resList.add(initResItem(mContext, "giphy_" + filename, filename,
                            filepath, filepath, iconSize));
                } else {
                    imageFile.delete();
                }
            }
        }
    }

    /**
     * 初始化资源项目属性
     */
    private StickerRes initResItem(Context context, String recKey, String Name, String IconFileName,
                            String FramePath, int iconsize) {

        StickerRes item = null;
        // Tests the whole path, so a directory name containing "webp" also selects FrameSequenceStickerRes. Everything
        // else becomes GifStickerRes with a CACHE icon.
        if (FramePath.contains("webp")) {
            item = new FrameSequenceStickerRes();
            item.setContext(context);
            item.setName(Name);

            item.setGifName(recKey);
            item.setGifPath(FramePath);

            item.setIconType(BaseRes.LocationType.ASSERT);
            item.setIconFileName(IconFileName);
            // The item size is the one-sixth-screen value the caller computed once for all
            // entries.
            item.setItemSize(iconsize);
        } else {
            item = new GifStickerRes();
            item.setContext(context);
            item.setName(Name);

            item.setGifName(recKey);
            item.setGifPath(FramePath);

            item.setIconType(BaseRes.LocationType.CACHE);
            item.setIconFileName(IconFileName);
            item.setItemSize(iconsize);
        }
        return item;
    }

    /**
     * 将 GifSwap 中的第一个资源添加到列表开头
     */
    public void addRes() {
        // Does nothing when GifSwap holds no entries. Only its first entry is used, and
        // GifSwap.resList itself is not modified here.
        if (GifSwap.resList == null || GifSwap.resList.size() <= 0) {
            return;
        }
        StickerRes res = GifSwap.resList.get(0);
        if (res != null) {
            // Inserting at 0 shifts every existing entry up by one, so indexes that callers hold
            // move; for example, the old entry at 0 is now at 1.
            resList.add(0, res);
            Log.d("getRes: ", resList.size() + "y");
        }
    }

    /**
     * 删除资源
     */
    public void removeRes(int index) {
        Log.d("removeRes: ", "" + resList.size());
        Log.d("removeRes: ", "" + index);
        // Indexes at or past the end are ignored, so nothing is deleted or broadcast for them.
        if (index >= resList.size()) {
            return;
        }
        StickerRes res = resList.get(index);

        // For entries built by initListFromNative, the icon file name is the file's absolute path,
        // so this deletes the sticker file itself.
        File file = new File(res.getIconFileName());
        if (file.exists()) {
            file.delete();
        }

        // 最后通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The broadcast is sent even when the file did not exist.
        scannerIntent.setData(Uri.fromFile(file));
        mContext.sendBroadcast(scannerIntent);

        // Removal comes last, so if deleting or broadcasting throws, the entry stays in the list.
        resList.remove(index);
    }

    /**
     * Sorts by getLastModified() in descending order, so larger values come first; for example, 5 comes before
     * 3.
     */
    private class SortComparator implements Comparator<ImageStickerRes> {
        @Override
        public int compare(ImageStickerRes lhs, ImageStickerRes rhs) {
            long lvalue = lhs.getLastModified();
            long rvalue = rhs.getLastModified();
            if (lvalue > rvalue) {
                return -1;
            } else if (lvalue < rvalue) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
