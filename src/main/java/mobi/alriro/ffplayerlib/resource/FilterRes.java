/*
 * Pairs a picker item from BaseRes with the GPU filter type it applies; the type stays null until
 * setFilterType is called.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.filter.gpu.FilterType;
import mobi.alriro.lib.resource.BaseRes;

/**
 * A filter item: its filter type.
 */
public class FilterRes extends BaseRes {
    private FilterType filterType;

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    /** The icon's mask colour, which nothing reads. */
    public void setMaskColor(int maskColor) {
    }
}
