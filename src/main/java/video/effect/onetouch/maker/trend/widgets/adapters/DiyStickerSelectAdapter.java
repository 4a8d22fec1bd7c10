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
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.DiyStickerAssetsManager;

/**
 * Grid of the DIY cut-outs. Position 0 is the "add" cell, so position p shows manager item p-1.
 */
public class DiyStickerSelectAdapter extends RecyclerView.Adapter<DiyStickerSelectAdapter.StickerHolder> {

    private Context context;
    private DiyStickerAssetsManager manager;
    private OnItemClickListener listener;
    private List<StickerHolder> holderList = new ArrayList<>();

    public DiyStickerSelectAdapter(Context context, DiyStickerAssetsManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_grid, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenInfoUtil.getScreenWidth(context) / 5));
        StickerHolder holder = new StickerHolder(view);
        if (viewType == 0) {
            holder.icon.setImageResource(android.R.drawable.ic_input_add);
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
                        listener.onItemAddClick();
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

    public void removeData(int position) {
        manager.removeRes(position - 1);
        notifyDataSetChanged();
    }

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

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemDelBtnClick(int position);

        void onItemAddClick();
    }
}
