/*
 * Builds, once per process, a fixed list of sixteen filter entries and hands them out by position
 * through the ResManager interface. getInstance creates the single instance on first use. The
 * constructor fills resList in display order, and initAssetsItem turns each name, asset icon path,
 * mask colour and FilterType into a FilterRes. Lookup by path name is not supported: isRes always
 * reports false and getRes(String) always returns null.
 */
package video.effect.onetouch.maker.trend.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.lib.filter.gpu.FilterType;
import mobi.alriro.lib.resource.ResManager;
import mobi.alriro.lib.resource.BaseRes;

public class FilterItemMananger implements ResManager {

	/**
	 * Holds the entries in the order they were added, so index 0 is the item named "1" and index
	 * 15 is the item named "16".
	 */
	private List<BaseRes> resList;
	
	/**
	 * Lazily created shared instance; once assigned it is never replaced or cleared by this class.
	 */
	private static FilterItemMananger itemManager;
	
	/**
	 * The Context given on the first call is the one stored in every item. Later calls return the
	 * same instance and ignore their argument.
	 */
	public static FilterItemMananger getInstance(Context context){
		if(itemManager==null)
			itemManager=new FilterItemMananger(context);
		return itemManager;
	}
	
	private FilterItemMananger(Context context) {
		resList=new ArrayList<>();

		// The first nine entries share one mask colour. Color.parseColor turns each "#rrggbb"
		// string into an opaque ARGB int and throws IllegalArgumentException on a malformed
		// string.
		resList.add(initAssetsItem(context, "1", "filter/icon/img_effect_icon_08.webp", Color.parseColor("#ff6b7d"), FilterType.VIDEO_RGB));
		resList.add(initAssetsItem(context, "2", "filter/icon/img_effect_icon_09.webp", Color.parseColor("#ff6b7d"), FilterType.VIDEO_BAD_TV));
		resList.add(initAssetsItem(context, "3", "filter/icon/img_effect_icon_10.webp", Color.parseColor("#ff6b7d"), FilterType.VIDEO_RAINBOW));
		resList.add(initAssetsItem(context, "4", "filter/icon/img_effect_icon_11.webp", Color.parseColor("#ff6b7d"), FilterType.VIDEO_GLITCHER));
		resList.add(initAssetsItem(context, "5", "filter/icon/img_effect_icon_12.webp", Color.parseColor("#ff6b7d"), FilterType.VIDEO_SHADER));
		resList.add(initAssetsItem(context, "6", "filter/icon/img_effect_icon_13.webp", Color.parseColor("#ff6b7d"), FilterType.VIDED_MEIT));
		resList.add(initAssetsItem(context, "7", "filter/icon/img_effect_icon_14.webp", Color.parseColor("#ff6b7d"), FilterType.VIDEO_SCANLINES));
		resList.add(initAssetsItem(context, "8", "filter/icon/img_effect_icon_15.webp", Color.parseColor("#ff6b7d"), FilterType.VIDEO_WOBBLE));
		resList.add(initAssetsItem(context, "9", "filter/icon/img_effect_icon_16.webp", Color.parseColor("#ff6b7d"), FilterType.VIDEO_DUOTONE));



		// From here each entry carries its own mask colour. Names continue at "10" while the icon
		// file numbers restart at 01, so name and icon number do not match.
		resList.add(initAssetsItem(context, "10", "filter/icon/img_effect_icon_01.webp", Color.parseColor("#de866c"), FilterType.RIGHT_MIRROR));
		resList.add(initAssetsItem(context, "11", "filter/icon/img_effect_icon_02.webp", Color.parseColor("#ff9bcb"), FilterType.FOUR_GRID));
		resList.add(initAssetsItem(context, "12", "filter/icon/img_effect_icon_03.webp", Color.parseColor("#e4a5c7"), FilterType.VIDEO_BIG2));
		resList.add(initAssetsItem(context, "13", "filter/icon/img_effect_icon_04.webp", Color.parseColor("#d6a388"), FilterType.VIDEO_INVERT));
		resList.add(initAssetsItem(context, "14", "filter/icon/img_effect_icon_05.webp", Color.parseColor("#ff90bc"), FilterType.VIDEO_BIG1));
		resList.add(initAssetsItem(context, "15", "filter/icon/img_effect_icon_06.webp", Color.parseColor("#999999"), FilterType.VIDEO_GRAY));
		resList.add(initAssetsItem(context, "16", "filter/icon/img_effect_icon_07.webp", Color.parseColor("#ff6b7d"), FilterType.SPOTLIGHT));
	}

	/**
	 * Every item takes its icon from assets. The colour int goes to setMaskColor and the FilterType
	 * value to setFilterType of FilterRes.
	 */
	private FilterRes initAssetsItem(Context context, String name, String iconFileName, int imgMask, FilterType filterType) {
		FilterRes item = new FilterRes();
		item.setContext(context);
		item.setName(name);
		item.setIconType(BaseRes.LocationType.ASSERT);
		item.setIconFileName(iconFileName);
		item.setMaskColor(imgMask);
		item.setFilterType(filterType);
		return item;
	}
	
	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public BaseRes getRes(int index) {
		// No bounds check here: an index outside 0..15 makes ArrayList.get throw
		// IndexOutOfBoundsException.
		return resList.get(index);
	}

	public boolean isRes(String pathName) {
		return false;
	}

	public BaseRes getRes(String pathName) {
		return null;
	}

}
