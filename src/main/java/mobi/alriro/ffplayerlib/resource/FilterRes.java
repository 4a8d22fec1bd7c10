package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.filter.gpu.FilterType;
import mobi.alriro.lib.resource.BaseRes;

/**
 * A filter item: its filter type and the mask colour of its icon.
 */
public class FilterRes extends BaseRes {
    private FilterType filterType;
    private int maskColor;

    public FilterType getFilterType() {
        return filterType;
    }

    public void a(FilterType filterType) {
        this.filterType = filterType;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void a(int maskColor) {
        this.maskColor = maskColor;
    }
}
