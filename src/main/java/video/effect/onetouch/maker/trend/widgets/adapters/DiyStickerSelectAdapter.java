/*
 * Five-column sticker grid over a DiyStickerAssetsManager given at construction; its action cell
 * reports onItemAddClick.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;

import video.effect.onetouch.maker.trend.resources.DiyStickerAssetsManager;

/**
 * Grid of the DIY cut-outs; the action cell adds one.
 */
public class DiyStickerSelectAdapter extends ActionCellStickerAdapter<DiyStickerAssetsManager, DiyStickerSelectAdapter.OnItemClickListener> {

    public DiyStickerSelectAdapter(Context context, DiyStickerAssetsManager manager) {
        super(context, 5, android.R.drawable.ic_input_add);
        this.manager = manager;
    }

    @Override
    void onActionClick(OnItemClickListener listener) {
        listener.onItemAddClick();
    }

    public void removeData(int position) {
        // The adapter position is turned into a manager index by subtracting the action cell. The
        // whole grid is then rebound.
        manager.removeRes(position - 1);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener extends ActionCellStickerAdapter.OnStickerClickListener {
        void onItemAddClick();
    }
}
