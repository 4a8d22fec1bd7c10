package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapRecycleUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.GiphyAssetsManager;
import video.effect.onetouch.maker.trend.widgets.adapters.DiyStickerSelectAdapter.StickerHolder;

/**
 * Grid of the downloaded Giphy stickers. Position 0 is the "search Giphy" cell, so position p
 * shows manager item p-1.
 */
public class GiphyStickerSelectAdapter extends RecyclerView.Adapter<StickerHolder> {

    private Context context;
    private GiphyAssetsManager manager;
    private OnItemClickListener listener;
    private List<StickerHolder> holderList = new ArrayList<>();

    public GiphyStickerSelectAdapter(Context context) {
        this.context = context;
    }

    public void setSelectViewHolder(GiphyAssetsManager manager) {
        this.manager = manager;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_grid, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenInfoUtil.getScreenWidth(context) / 4));
        StickerHolder holder = new StickerHolder(view);
        if (viewType == 0) {
            holder.icon.setImageResource(android.R.drawable.ic_menu_search);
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
                        listener.onGiphySearchClick();
                    }
                }
            });
            return;
        }
        BitmapRecycleUtil.recycleImageView(holder.icon);
        holder.icon.setImageBitmap(manager.getRes(position - 1).getIconBitmap());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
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
        return manager.getCount() + 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void addData() {
        manager.addRes();
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        manager.removeRes(position - 1);
    }

    public void clearAll() {
        for (StickerHolder holder : holderList) {
            BitmapRecycleUtil.recycleImageView(holder.icon);
        }
        holderList.clear();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemDelBtnClick(int position);

        void onGiphySearchClick();
    }
}
