/*
 * A timeline stretch tied to one fixed filter type. getFilter builds the filter on its first call
 * with the given Context and returns the same instance after that; reset() drops it, so the next
 * getFilter builds a new one.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;

import mobi.alriro.lib.filter.gpu.FilterFactory;
import mobi.alriro.lib.filter.gpu.FilterType;
import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * A filter over a stretch of project time. The filter is made on first use and kept until reset.
 */
public class FilterPart extends TimelinePart implements ResettablePart {
    private final FilterType filterType;
    private ImageFilter filter;

    public FilterPart(FilterType filterType, long startTime, long endTime) {
        super(startTime, endTime);
        this.filterType = filterType;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public ImageFilter getFilter(Context context) {
        if (filter == null) {
            filter = FilterFactory.createFilter(context, filterType);
        }
        return filter;
    }

    @Override
    public void reset() {
        filter = null;
    }
}
