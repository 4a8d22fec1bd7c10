/*
 * Base adapter for a sticker grid whose first cell runs an action chosen by the subclass and whose
 * other cells show the icons of a ResManager, shifted by one. Subclasses fill the package-private
 * manager and implement onActionClick. Clicks on icons and delete buttons are passed on as adapter
 * positions, so the listener must subtract one to reach the manager index. Holders of icon cells
 * are remembered so clearAll can free their bitmaps.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapRecycleUtil;
import mobi.alriro.lib.resource.ResManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;

/**
 * A sticker grid whose position 0 is an action cell, so position p shows manager item p-1.
 */
public abstract class ActionCellStickerAdapter<M extends ResManager, L extends ActionCellStickerAdapter.OnStickerClickListener>
        extends RecyclerView.Adapter<ActionCellStickerAdapter.StickerHolder> {

    private Context context;
    private int columns;
    private int actionIcon;
    /**
     * Set by the subclass; getItemCount reads it, so it must be set before the grid lays out.
     */
    M manager;
    private L listener;
    /**
     * Only icon holders are tracked, since only they carry manager bitmaps.
     */
    private List<StickerHolder> holderList = new ArrayList<>();

    ActionCellStickerAdapter(Context context, int columns, int actionIcon) {
        this.context = context;
        this.columns = columns;
        this.actionIcon = actionIcon;
    }

    /**
     * Called only when a listener is set.
     */
    abstract void onActionClick(L listener);

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_grid, parent, false);
        // Each cell's height is the screen width divided by the column count, for example 1080 / 5
        // = 216 px.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenInfoUtil.getScreenWidth(context) / columns));
        StickerHolder holder = new StickerHolder(view);
        // The action cell's icon and hidden delete button are fixed at creation, since binding
        // never changes them.
        if (viewType == 0) {
            holder.icon.setImageResource(actionIcon);
            holder.delBtn.setVisibility(View.GONE);
        } else {
            holderList.add(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final StickerHolder holder, int position) {
        if (position == 0) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        onActionClick(listener);
                    }
                }
            });
            return;
        }
        // Frees the bitmap that a reused holder showed before it takes the new icon.
        BitmapRecycleUtil.recycleImageView(holder.icon);
        holder.icon.setImageBitmap(manager.getRes(position - 1).getIconBitmap());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Read at click time, so the position reflects changes made after binding. It
                    // still counts the action cell.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDelBtnClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the manager count, so an empty manager still shows the action cell.
        return manager.getCount() + 1;
    }

    public void setOnItemClickListener(L listener) {
        this.listener = listener;
    }

    /**
     * Recycles the icons of every tracked holder and forgets them; holders created later are
     * tracked again.
     */
    public void clearAll() {
        for (StickerHolder holder : holderList) {
            BitmapRecycleUtil.recycleImageView(holder.icon);
        }
        holderList.clear();
    }

    public static class StickerHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView delBtn;

        public StickerHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.sticker_icon_img);
            delBtn = (ImageView) itemView.findViewById(R.id.sticker_del_btn);
        }
    }

    public interface OnStickerClickListener {
        void onItemClick(int position);

        void onItemDelBtnClick(int position);
    }
}
