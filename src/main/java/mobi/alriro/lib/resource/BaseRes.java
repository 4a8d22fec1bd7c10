/*
 * Holds the state shared by listed resources: a Context, a display name, and the file name and
 * location of the icon. getIconBitmap passes iconType and iconFileName to decode. decode reads
 * asset files through the context's Resources or decodes a file path, and subclasses can reuse or
 * override it. setContext must be called before an asset icon is read, since getResources goes
 * through the stored context.
 */
package mobi.alriro.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * Base of every listed resource: a name and an icon found in the app's resources, its assets or a
 * file.
 */
public class BaseRes {

    public enum LocationType {
        /**
         * RES is accepted as a value, but decode gives no picture for it; CACHE means iconFileName
         * is a file system path.
         */
        RES, ASSERT, CACHE
    }

    protected Context context;
    protected String name;
    protected String iconFileName;
    protected LocationType iconType;

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        // Throws if setContext was never called.
        return context.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public LocationType getIconType() {
        return iconType;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    public Bitmap getIconBitmap() {
        // Decodes again on every call and caches nothing, so callers that draw often should keep
        // the result.
        return decode(iconType, iconFileName);
    }

    /**
     * An asset or a file picture, or null for any other place or no name.
     */
    protected Bitmap decode(LocationType type, String fileName) {
        if (fileName == null) {
            return null;
        }
        if (type == LocationType.ASSERT) {
            // For ASSERT the name is a path inside the app's assets.
            return BitmapUtil.getImageFromAsset(getResources(), fileName);
        }
        // A null iconType also ends here and yields null.
        return type == LocationType.CACHE ? BitmapFactory.decodeFile(fileName) : null;
    }
}
