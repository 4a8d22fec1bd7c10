/*
 * Layout manager that reports no scrolling on either axis while scrollEnabled is false, and
 * otherwise follows LinearLayoutManager's orientation.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling can be switched off, for example during a long press.
 */
public class LockLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public LockLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both checks must pass, so when scrolling is enabled only the axis of the orientation
        // scrolls.
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
