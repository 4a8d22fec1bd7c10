/*
 * Shows a horizontal RecyclerView backed by a TouchListAdapter that is built when the view is
 * inflated. Clicks and resource release both go straight through to that adapter.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.widgets.adapters.OnClickResListener;
import video.effect.onetouch.maker.trend.widgets.adapters.TouchListAdapter;

public class TouchAnimListView extends FrameLayout {
    private TouchListAdapter adapter;
    private RecyclerView recyclerView;

    public TouchAnimListView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public TouchAnimListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_touch_anim_list, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new TouchListAdapter(getContext());
        // Lays the items out in one horizontal row, left to right.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Forwards to the adapter; this view stores no listener of its own.
     */
    public void setClickListener(OnClickResListener listener) {
        adapter.setListener(listener);
    }

    /**
     * Lets the adapter free what it holds; the view keeps the same adapter afterwards.
     */
    public void release() {
        adapter.release();
    }
}
