/*
 * Fills a RecyclerView with one fixed-height row per resource in a VideoStickerManager and shows
 * each resource's icon bitmap. Taps are reported through an AdapterView.OnItemClickListener, with
 * a null parent and the row position passed as both position and id. Every holder created is kept
 * in a list, so clearAll can run BitmapRecycleUtil over all their image views when the adapter is
 * finished.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapRecycleUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.BorderImageView;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.VideoStickerManager;

public class StickerSelectAdapter extends RecyclerView.Adapter<StickerSelectAdapter.SelectViewHolder> {

    /**
     * 显示icon的RecyclerView的适配器
     */

    private VideoStickerManager stickrAssetsManager;
    private Context context;
    AdapterView.OnItemClickListener listener;
    /**
     * Row height in pixels for 62dp, for example 186 px at density 3; every row gets this height.
     */
    int actualHeight;
    /**
     * Every holder ever created. Recycled holders are not removed, so this covers every image view
     * the adapter filled.
     */
    private List<SelectViewHolder> holderList = new ArrayList<>();

    public StickerSelectAdapter(Context context, VideoStickerManager stickrAssetsManager) {

        this.context = context;
        this.stickrAssetsManager = stickrAssetsManager;
        actualHeight = ScreenInfoUtil.dip2px(context, 62);
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_template_icon_item, viewGroup, false);
        SelectViewHolder viewHolder = new SelectViewHolder(view);
        // Recorded here because holders are reused across binds, so each one appears once.
        holderList.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SelectViewHolder holder, final int pos) {
        // The reused holder's previous image goes through BitmapRecycleUtil before the icon for
        // the new position is set.
        BitmapRecycleUtil.recycleImageView(holder.img_icon);
        final Bitmap bitmap = stickrAssetsManager.getRes(pos).getIconBitmap();
        holder.img_icon.setImageBitmap(bitmap);
        // The listener is read at bind time. Rows bound before setOnItemClickListener is called
        // pick it up only when they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos is the position captured at bind time, so the reported index is only
                    // correct while the list has not shifted since the row was bound.
                    listener.onItemClick(null, v, pos, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        //显示icon的数量
        return stickrAssetsManager != null ? stickrAssetsManager.getCount() : 0;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public View frameLayout;
        public BorderImageView img_icon;

        public SelectViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.FrameLayout1);
            img_icon = (BorderImageView) itemView.findViewById(R.id.img_icon);
            // Full parent width, with the fixed 62dp height computed in the constructor.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.FILL_PARENT, actualHeight));
        }
    }

    public void clearAll() {
        for (int i = 0; i < holderList.size(); i++) {
            BitmapRecycleUtil.recycleImageView(holderList.get(i).img_icon);
        }
        holderList.clear();
        // After this the list is null, so creating another holder would throw
        // NullPointerException. Call it only when the list is done.
        holderList = null;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }
}
