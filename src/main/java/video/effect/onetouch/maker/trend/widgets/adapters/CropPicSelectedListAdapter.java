/*
 * Backs a strip of PicItem cells followed by one add cell that is built in code. Thumbnails come
 * from IconBitmapPool, keyed by the item's URI string, or are cropped asynchronously and then
 * pooled. A tag on the ImageView keeps a late crop out of a reused cell. The adapter keeps and
 * toggles the selection index itself, but only reports delete, long press and add to the
 * OnItemClickListener. The caller edits the shared list and then calls addData, removeData or
 * setSeletPos.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import mobi.alriro.lib.bitmap.AsyncBitmapCrop;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.utils.IconBitmapPool;
import video.effect.onetouch.maker.trend.widgets.PicItem;

/**
 * The strip of picked photos, each with its duration and a delete button, followed by an "add"
 * cell. Tapping a photo selects it, tapping it again deselects it; a long press starts a drag.
 * The list is the caller's, which changes it and then notifies.
 */
public class CropPicSelectedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<PicItem> picItemList;
    private OnItemClickListener listener;
    /**
     * -1 means nothing is selected. addData and removeData leave this index unchanged.
     */
    private int seletPos = -1;

    public CropPicSelectedListAdapter(Context context, ArrayList<PicItem> picItemList) {
        this.context = context;
        this.picItemList = picItemList;
    }

    @Override
    public int getItemViewType(int position) {
        // Every index below the list size is a photo; the single index equal to the size is the
        // add cell.
        return position < picItemList.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new SelectedListHolder(LayoutInflater.from(context).inflate(R.layout.item_crop_pic_selected, parent, false));
        }
        // The add cell is a plain 72 dp ImageView whose click listener is set once here, since
        // there is nothing to bind.
        ImageView add = new ImageView(context);
        int size = ScreenInfoUtil.dip2px(context, 72);
        add.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        add.setScaleType(ImageView.ScaleType.CENTER);
        add.setImageResource(android.R.drawable.ic_input_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddPicClick();
                }
            }
        });
        return new RecyclerView.ViewHolder(add) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The add cell has no data to bind.
        if (!(viewHolder instanceof SelectedListHolder)) {
            return;
        }
        final SelectedListHolder holder = (SelectedListHolder) viewHolder;
        PicItem item = picItemList.get(position);
        final String key = item.getUri().toString();
        // The tag records which URI this holder shows now.
        holder.icon.setTag(key);
        Bitmap icon = IconBitmapPool.getSingleton().getBitmap(key);
        // On a pool miss this clears the old picture while the crop runs.
        holder.icon.setImageBitmap(icon);
        if (icon == null) {
            // Crops to 72 dp to match the cell size.
            AsyncBitmapCrop.execute(context, item.getUri(), ScreenInfoUtil.dip2px(context, 72), new OnBitmapCropListener() {
                @Override
                public void onBitmapCropFinish(Bitmap bitmap) {
                    if (bitmap != null) {
                        IconBitmapPool.getSingleton().putBitmap(key, bitmap);
                        // The holder may have been rebound to another photo by the time the crop
                        // ends. The tag check then drops the result for this cell, while the pool
                        // still keeps it.
                        if (key.equals(holder.icon.getTag())) {
                            holder.icon.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
        // The time is in milliseconds and is shown in seconds with one decimal, so 2500 reads
        // "2.5s".
        holder.time.setText(String.format(Locale.US, "%.1fs", item.getTime() / 1000f));
        holder.itemView.setBackgroundColor(position == seletPos ? Color.parseColor("#FF00CA") : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap changes nothing, not even the selection.
                if (listener == null) {
                    return;
                }
                int pos = holder.getAdapterPosition();
                // Example: with seletPos 2, tapping cell 2 sets -1 and calls
                // onItemClickNoSelected, while tapping cell 3 sets 3 and calls
                // onItemClickSelected(3).
                if (pos == seletPos) {
                    seletPos = -1;
                    listener.onItemClickNoSelected();
                } else {
                    seletPos = pos;
                    listener.onItemClickSelected(pos);
                }
                // Rebinds everything so both the old and the new background change.
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    // The holder is passed so the listener can drag that cell. Returning true
                    // consumes the long press, so no click follows it.
                    listener.onItemLongClick(holder, holder.getAdapterPosition());
                }
                return true;
            }
        });
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelButtonClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra one is the add cell, which shows even when the list is empty.
        return picItemList.size() + 1;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index; the cells show it when they are next bound.
     */
    public void setSeletPos(int seletPos) {
        this.seletPos = seletPos;
    }

    /**
     * Only notifies, so the caller must already have inserted the item at that position;
     * removeData likewise expects the removal to be done.
     */
    public void addData(int position) {
        notifyItemInserted(position);
    }

    public void removeData(int position) {
        notifyItemRemoved(position);
    }

    public class SelectedListHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        public View imageGary;
        TextView time;
        ImageView delBtn;

        public SelectedListHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.crop_pic_icon_img);
            imageGary = itemView.findViewById(R.id.crop_pic_gary);
            time = (TextView) itemView.findViewById(R.id.crop_pic_time_txt);
            delBtn = (ImageView) itemView.findViewById(R.id.crop_pic_del_btn);
        }
    }

    public interface OnItemClickListener {
        void onItemClickSelected(int position);

        void onItemClickNoSelected();

        void onItemLongClick(SelectedListHolder holder, int pos);

        void onDelButtonClick(int pos);

        void onAddPicClick();
    }
}
