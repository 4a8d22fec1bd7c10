/*
 * Reports one filter per tick to a single FilterListener. A part being recorded wins while it
 * covers the time; otherwise the project's parts are scanned newest first, so a later part
 * overrides an earlier one that overlaps it. The no-filter instance is made once and compared by
 * identity, so it is reported only when it changes, while a part's filter is reported every tick
 * after setTime. setHandlerType with MAGOVIDEO_NONE ends the recording and forgets what was shown.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;

import mobi.alriro.lib.filter.gpu.FilterFactory;
import mobi.alriro.lib.filter.gpu.FilterType;
import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Picks the filter for each play tick: the part being recorded while a filter item is held, else
 * the last added filter part that covers the time, else no filter. A new part is recorded from
 * createFilterPart until changeFilterPart adds it to the project.
 */
public class FilterPartHandler {
    private final VideoProject project;
    private final Context context;
    private final ImageFilter noFilter;
    private FilterListener filterListener;
    private FilterPart nowFilterPart;
    private ImageFilter shownFilter;

    public FilterPartHandler(VideoProject project, Context context) {
        this.project = project;
        this.context = context;
        noFilter = FilterFactory.createFilter(context, FilterType.NOFILTER);
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * The filters work on the picture's own size, so the view height is not needed.
     */
    public void setViewHeight(float viewHeight) {
    }

    /**
     * Filters of a part move with the time, so they are handed on every tick; no filter only when
     * it changes.
     */
    public void playTime(long time) {
        // A recorded part whose range doesn't cover the time falls through to the project's parts.
        FilterPart part = nowFilterPart != null && nowFilterPart.contains(time) ? nowFilterPart : null;
        // The loop stops at the first match counting from the end, which is the most recently
        // added part.
        for (int i = project.getFilterParts().size() - 1; part == null && i >= 0; i--) {
            if (project.getFilterParts().get(i).contains(time)) {
                part = project.getFilterParts().get(i);
            }
        }
        ImageFilter filter = part == null ? noFilter : part.getFilter(context);
        // setTime runs on every tick, even when nothing is reported.
        filter.setTime(time);
        // Example: a covered tick reports the part's filter; then two uncovered ticks in a row
        // report noFilter only on the first of them.
        if ((part != null || filter != shownFilter) && filterListener != null) {
            // shownFilter changes only when a listener is set, so a listener set later still
            // receives noFilter on its next tick.
            shownFilter = filter;
            filterListener.onFilter(filter);
        }
    }

    public void createFilterPart(FilterType filterType, long startTime, long endTime) {
        nowFilterPart = new FilterPart(filterType, startTime, endTime);
    }

    public FilterPart getNowFilterPart() {
        return nowFilterPart;
    }

    public FilterPart changeFilterPart(FilterPart part) {
        // A part already in the list is not added a second time, so calling this again after
        // further edits keeps one entry.
        if (!project.getFilterParts().contains(part)) {
            project.getFilterParts().add(part);
        }
        return part;
    }

    /**
     * MAGOVIDEO_NONE ends the recording, and the next tick hands the filter of the time again.
     */
    public void setHandlerType(FilterType type) {
        if (type == FilterType.MAGOVIDEO_NONE) {
            nowFilterPart = null;
            // Clearing shownFilter makes the next uncovered tick report noFilter even if it was
            // shown before.
            shownFilter = null;
        }
    }

    public interface FilterListener {
        void onFilter(ImageFilter filter);
    }
}
