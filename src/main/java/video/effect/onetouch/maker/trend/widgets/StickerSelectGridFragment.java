/*
 * Shows the stickers held by a VideoStickerManager as a four-column grid and reports a tapped
 * sticker to one listener. initData must run before onCreateView, because the adapter is built
 * from the stored manager at that point. When a cell is tapped, its position is turned back into a
 * resource through the same manager, so the adapter and the manager must index the stickers the
 * same way.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import mobi.alriro.lib.resource.BaseRes;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.VideoStickerManager;
import video.effect.onetouch.maker.trend.widgets.adapters.StickerSelectAdapter;

public class StickerSelectGridFragment extends Fragment {
    private StickerSelectAdapter adapter;
    private VideoStickerManager manager;
    private RecyclerView recyclerView;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;

    /**
     * Stores the manager used both to fill the adapter and to look up tapped items. It has no
     * effect on a view that has already been created.
     */
    public void initData(VideoStickerManager manager) {
        this.manager = manager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_grid_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StickerSelectAdapter(getContext(), manager);
        recyclerView.setAdapter(adapter);
        // A tap is dropped when no listener has been set. Otherwise the adapter position is passed
        // to manager.getRes, so position 0 becomes the manager's first resource.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (listener != null) {
                    listener.onTemplateIconItemClick(manager.getRes(position));
                }

            }
        });
        return view;
    }

    public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Cleanup runs after the superclass teardown, so the adapter's cleared data is never shown
     * again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearBitmapMemory();

    }

    /**
     * Empties the adapter, then detaches it and removes all child views so the grid no longer
     * refers to any cells.
     */
    public void clearBitmapMemory() {
        if (adapter != null) {
            adapter.clearAll();
        }
        adapter = null;
        recyclerView.setAdapter(null);
        recyclerView.removeAllViews();
    }

    /**
     * Of the four callbacks, this grid calls only onTemplateIconItemClick; the other three are
     * left to whatever else takes this listener.
     */
    public interface OnStickerIconItemClickListener {
        void onTemplateIconItemClick(BaseRes res);

        void onItemAddClick();

        void onGiphySearchClick();

        void onItemDelBtnClick(int position);
    }
}
