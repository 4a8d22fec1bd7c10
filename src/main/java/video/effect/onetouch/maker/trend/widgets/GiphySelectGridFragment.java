/*
 * Shows a four-column grid of Giphy stickers drawn from the asset manager handed in through
 * initData, and passes sticker taps, delete taps and search taps on to the host's listener.
 * initData must run before onCreateView, because the adapter receives the manager only while the
 * view is being built. After each delete or search tap, and once on creation, a hint text is shown
 * when the adapter holds at most one item and hidden otherwise. clearBitmapMemory drops the
 * adapter, and from then on addDataGiphySticker and removeDataGiphySticker do nothing.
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
import video.effect.onetouch.maker.trend.resources.GiphyAssetsManager;
import video.effect.onetouch.maker.trend.widgets.adapters.GiphyStickerSelectAdapter;

public class GiphySelectGridFragment extends Fragment {
    private GiphyStickerSelectAdapter adapter;
    private RecyclerView recyclerView;
    private TextView diy_txt;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private GiphyAssetsManager manager;

    /**
     * Only stores the manager, so it must be called before the view is created; a later call does
     * not reach the adapter built in onCreateView.
     */
    public void initData(GiphyAssetsManager assetsManager) {
        this.manager = assetsManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.giphy_sticker_grid_fragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        diy_txt = v.findViewById(R.id.giphy_txt);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GiphyStickerSelectAdapter(getContext());
        adapter.setManager(manager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new GiphyStickerSelectAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {

                if (listener != null) {
                    // Grid positions are one ahead of manager indexes, so tapping position 3 asks
                    // the manager for resource 2.
                    listener.onTemplateIconItemClick(manager.getRes(position - 1));
                }
            }

            @Override
            public void onItemDelBtnClick(int position) {
                if (listener != null) {
                    listener.onItemDelBtnClick(position);
                }
                // With 0 or 1 adapter items the hint shows; with 2 or more it is hidden. The check
                // runs after the listener, so it sees the count left after the host's handling.
                if (adapter.getItemCount() > 1) {
                    diy_txt.setVisibility(View.GONE);
                } else {
                    diy_txt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGiphySearchClick() {
                if (listener != null) {
                    listener.onGiphySearchClick();
                }
                if (adapter.getItemCount() > 1) {
                    diy_txt.setVisibility(View.GONE);
                } else {
                    diy_txt.setVisibility(View.VISIBLE);
                }
            }
        });

        if (adapter.getItemCount() > 1) {
            diy_txt.setVisibility(View.GONE);
        } else {
            diy_txt.setVisibility(View.VISIBLE);
        }

        return v;
    }

    public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
    }

    public void clearBitmapMemory() {
        if (adapter != null) {
            adapter.clearAll();
        }
        // With the adapter null, the add and remove methods below no longer reach it, and the grid
        // is detached from its adapter and emptied of child views.
        adapter = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    public void addDataGiphySticker() {
        if (adapter != null) {
            adapter.addData();
        }
    }

    public void removeDataGiphySticker(int index) {
        if (adapter != null) {
            adapter.removeData(index);
            // A full rebind follows the removal, so every visible cell redraws.
            adapter.notifyDataSetChanged();
        }
    }

}
