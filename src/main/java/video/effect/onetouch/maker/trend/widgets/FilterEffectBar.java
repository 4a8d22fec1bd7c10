/*
 * Horizontal strip of filter items taken from the shared FilterItemMananger instance through a
 * LongTouchListAdapter, laid out by a LockLinearLayoutManager whose scrolling can be switched off.
 * The one- and two-argument constructors chain into the three-argument one, so the layout is built
 * whether the view is created in code or inflated from XML. Touch handling is delegated: the
 * caller's OnItemTouchListener is handed straight to the adapter.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.FilterItemMananger;
import video.effect.onetouch.maker.trend.widgets.adapters.LockLinearLayoutManager;
import video.effect.onetouch.maker.trend.widgets.adapters.LongTouchListAdapter;

public class FilterEffectBar extends FrameLayout{
    private RecyclerView filterList;
    private LongTouchListAdapter adapter;
    private LockLinearLayoutManager lockLinearLayoutManager;

    public FilterEffectBar(Context context) {
        this(context, null);
    }

    public FilterEffectBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterEffectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The adapter and layout manager are assigned here, before any public method can run, so
        // release and setScrollEnabled find them non-null.
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_effect_filter_bar,this,true);
        filterList=(RecyclerView)findViewById(R.id.filter_list);
        lockLinearLayoutManager=new LockLinearLayoutManager(getContext());
        lockLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(lockLinearLayoutManager);
        adapter=new LongTouchListAdapter(getContext(), FilterItemMananger.getInstance(getContext()));
        filterList.setAdapter(adapter);
    }

    /**
     * Delegates cleanup to the adapter; the view and its RecyclerView stay in place.
     */
    public void release(){
        adapter.release();
    }

    public void setFilterOnItemTouchListener(OnItemTouchListener onItemTouchListener){
        if(adapter!=null){
            adapter.setOnItemTouchListener(onItemTouchListener);
        }
    }

    /**
     * Toggles scrolling on the layout manager only, leaving the adapter and its items untouched.
     */
    public void setScrollEnabled(boolean scrollEnabled){
        lockLinearLayoutManager.setScrollEnabled(scrollEnabled);
    }
}
