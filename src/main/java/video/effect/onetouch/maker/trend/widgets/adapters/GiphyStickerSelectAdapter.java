/*
 * Four-column sticker grid over a GiphyAssetsManager that is set after construction; its action
 * cell reports onGiphySearchClick.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;

import video.effect.onetouch.maker.trend.resources.GiphyAssetsManager;

/**
 * Grid of the downloaded Giphy stickers; the action cell opens the Giphy search.
 */
public class GiphyStickerSelectAdapter extends ActionCellStickerAdapter<GiphyAssetsManager, GiphyStickerSelectAdapter.OnItemClickListener> {

    public GiphyStickerSelectAdapter(Context context) {
        super(context, 4, android.R.drawable.ic_menu_search);
    }

    /**
     * Must be called before the grid lays out, since getItemCount reads the manager.
     */
    public void setManager(GiphyAssetsManager manager) {
        this.manager = manager;
    }

    @Override
    void onActionClick(OnItemClickListener listener) {
        listener.onGiphySearchClick();
    }

    /**
     * Rebinds the whole grid after the manager adds its resource.
     */
    public void addData() {
        manager.addRes();
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        // Turns the adapter position into a manager index. Unlike addData it does not notify, so
        // the caller refreshes the grid.
        manager.removeRes(position - 1);
    }

    public interface OnItemClickListener extends ActionCellStickerAdapter.OnStickerClickListener {
        void onGiphySearchClick();
    }
}
