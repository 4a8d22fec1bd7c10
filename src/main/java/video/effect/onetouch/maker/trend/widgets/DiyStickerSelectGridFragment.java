/*
 * Shows the user's custom stickers in a five-column grid fed by a DiyStickerAssetsManager, and
 * forwards select, delete and add events to a StickerSelectGridFragment listener. initData must be
 * called before the view is created, because onCreateView hands the manager to the adapter. A hint
 * text is hidden when the adapter holds more than one item and shown otherwise. This rule is
 * checked at creation and again after each add or delete callback.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.DiyStickerAssetsManager;
import video.effect.onetouch.maker.trend.widgets.adapters.DiyStickerSelectAdapter;

public class DiyStickerSelectGridFragment extends Fragment {
    private RecyclerView recyclerView;
    private DiyStickerSelectAdapter adapter;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private DiyStickerAssetsManager manager;
    private TextView diy_txt;

    public void initData(DiyStickerAssetsManager mng){
        this.manager = mng;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.diy_sticker_grid_fragment, parent, false);
        recyclerView= (RecyclerView) v.findViewById(R.id.recycler_view);
        diy_txt = (TextView) v.findViewById(R.id.diy_txt);
        GridLayoutManager mng=new GridLayoutManager(getContext(),5);
        recyclerView.setLayoutManager(mng);
        adapter=new DiyStickerSelectAdapter(getContext(),manager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DiyStickerSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(listener!=null){
                    // The adapter position is reduced by one before the lookup, so adapter
                    // position 1 reads manager item 0.
                    listener.onTemplateIconItemClick(manager.getRes(position-1));
                }
            }

            @Override
            public void onItemDelBtnClick(int position) {
                if(listener!=null){
                    listener.onItemDelBtnClick(position);
                }
                // The hint stays visible until the adapter count reaches 2. A count of exactly 1
                // still shows it.
                if(adapter.getItemCount()>1){
                    diy_txt.setVisibility(View.GONE);
                }else {
                    diy_txt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemAddClick() {
                if(listener!=null){
                    listener.onItemAddClick();
                }
                if(adapter.getItemCount()>1){
                    diy_txt.setVisibility(View.GONE);
                }else {
                    diy_txt.setVisibility(View.VISIBLE);
                }
            }
        });
        // Applies the same visibility rule once to the data present when the view is created.
        if(adapter.getItemCount()>1){
            diy_txt.setVisibility(View.GONE);
        }else {
            diy_txt.setVisibility(View.VISIBLE);
        }
        return v;
    }

    public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener){
        this.listener=listener;
    }

    /**
     * Clears the adapter's data, drops the reference and detaches the adapter from the
     * RecyclerView. After this, addDataDiySticker and removeDataDiySticker do nothing because
     * adapter is null.
     */
    public void clearBitmapMemory(){
        if(adapter!=null){
            adapter.clearAll();
        }
        adapter=null;
        if(recyclerView!=null){
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    public void addDataDiySticker() {
        if(adapter != null){
            // The adapter serves only as a guard here. The new resource goes into the manager, and
            // this method does not notify the adapter.
            manager.addRes();
        }
    }

    public void removeDataDiySticker(int position) {
        if(adapter != null){
            // Unlike adding, removal goes through the adapter, not the manager.
            adapter.removeData(position);
        }
    }
}
