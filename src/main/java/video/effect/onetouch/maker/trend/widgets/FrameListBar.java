/*
 * Horizontal strip of frame items taken from the shared FrameItemMananger, shown through a
 * LongTouchListAdapter and a LockLinearLayoutManager whose scrolling can be locked. It matches
 * FilterEffectBar in structure, differing only in layout, list id and data source. Every
 * constructor chains into the three-argument form, which inflates the layout. Item touches go to
 * whatever OnItemTouchListener the caller passes to the adapter.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.FrameItemMananger;
import video.effect.onetouch.maker.trend.widgets.adapters.LockLinearLayoutManager;
import video.effect.onetouch.maker.trend.widgets.adapters.LongTouchListAdapter;

public class FrameListBar extends FrameLayout {
    private RecyclerView frameList;
    private LongTouchListAdapter adapter;
    private LockLinearLayoutManager lockLinearLayoutManager;
    public FrameListBar(Context context) {
        this(context,null);
    }

    public FrameListBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Calls super first so that getContext and inflation are available to initLayout.
     */
    public FrameListBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_frame_list_bar,this,true);
        frameList=(RecyclerView)findViewById(R.id.frame_list);
        lockLinearLayoutManager=new LockLinearLayoutManager(getContext());
        lockLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameList.setLayoutManager(lockLinearLayoutManager);
        // The manager instance is fetched through getInstance with this view's context on each
        // construction.
        adapter=new LongTouchListAdapter(getContext(), FrameItemMananger.getInstance(getContext()));
        frameList.setAdapter(adapter);
    }

    public void release(){
        adapter.release();
    }

    /**
     * The null check guards adapter, which initLayout assigns during construction.
     */
    public void setFrameOnItemTouchListener(OnItemTouchListener onItemTouchListener){
        if(adapter!=null){
            adapter.setOnItemTouchListener(onItemTouchListener);
        }
    }

    /**
     * Scroll locking lives in the layout manager; the adapter and its items are not touched.
     */
    public void setScrollEnabled(boolean scrollEnabled){
        lockLinearLayoutManager.setScrollEnabled(scrollEnabled);
    }
}
