/*
 * Adds an asset frame path to IconIdRes and loads the icon bitmap either from an Android resource
 * ID or from an asset file, depending on the icon type.
 */
package video.effect.onetouch.maker.trend.resources;

import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.IconIdRes;
import mobi.alriro.lib.resource.BaseRes;

public class GifFrameRes extends IconIdRes {
	private String framePath;

	public String getFramePath() {
		return framePath;
	}

	public void setFramePath(String framePath) {
		this.framePath = framePath;
	}

	@Override
	public Bitmap getIconBitmap() {
		// With no file name and the ID sentinel -1, there is nothing to load.
		if (iconFileName == null && iconID == -1) {
			return null;
		}
		if (iconType == BaseRes.LocationType.RES) {
			return BitmapUtil.getImageFromRes(getResources(), iconID);
		} else if (iconType == BaseRes.LocationType.ASSERT) {
			return BitmapUtil.getImageFromAsset(getResources(), iconFileName, 2);
		} else {
			return null;
		}

	}

}
