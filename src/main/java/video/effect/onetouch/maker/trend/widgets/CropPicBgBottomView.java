/*
 * Inflates a horizontal strip of background choices backed by BgAdapter and passes each clicked
 * resource to one outer OnItemClickListener. The adapter's own click listener is wired once, at
 * construction, and reads the listener field when each click arrives, so a listener set later
 * through setOnItemClickListener still receives clicks. Clicks that arrive before any listener is
 * set are dropped. release and the static resetPos simply delegate to BgAdapter.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import mobi.alriro.lib.resource.BaseRes;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.widgets.adapters.BgAdapter;
import video.effect.onetouch.maker.trend.widgets.adapters.OnClickResListener;

public class CropPicBgBottomView extends FrameLayout{
    private RecyclerView bgRecyclerView;
    private BgAdapter bgAdapter;
    private OnItemClickListener listener;
    public CropPicBgBottomView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_crop_pic_bottom_bg,this,true);
        bgRecyclerView=(RecyclerView)findViewById(R.id.bg_recyclerview);
        bgAdapter=new BgAdapter(getContext());
        bgRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        bgRecyclerView.setAdapter(bgAdapter);
        bgAdapter.setBgListener(new OnClickResListener() {
            @Override
            public void onClick(BaseRes res) {
                // The outer listener is optional and may be set after construction or never, so it
                // is checked on every click.
                if(listener!=null){
                    listener.itemClick(res);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

    public interface OnItemClickListener{
        void itemClick(BaseRes res);
    }

    public void release(){
        bgAdapter.release();
    }

    /**
     * Static, so it calls BgAdapter's static resetPos rather than acting on this view's adapter
     * instance, and it needs no inflated view.
     */
    public static void resetPos() {
        BgAdapter.resetPos();
    }
}
