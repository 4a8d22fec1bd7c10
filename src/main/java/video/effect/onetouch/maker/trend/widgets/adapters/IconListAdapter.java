/*
 * Base class for icon lists. Subclasses create holders through keep and bind them with showIcon,
 * which frees the holder's old bitmap, sets the new one and shows or hides the mask. release
 * recycles the icons of every holder kept so far and then forgets them.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapRecycleUtil;
import mobi.alriro.lib.resource.BaseRes;

import video.effect.onetouch.maker.trend.R;

/**
 * A list of resource icons, each with a mask. The holders are kept so that release can free
 * their icons.
 */
public abstract class IconListAdapter<H extends IconListAdapter.IconHolder> extends RecyclerView.Adapter<H> {

    Context context;
    private List<H> holderList = new ArrayList<>();

    IconListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Subclasses wrap each new holder in onCreateViewHolder so that release can reach it.
     */
    H keep(H holder) {
        holderList.add(holder);
        return holder;
    }

    /** Shows res's icon in place of the holder's previous one. */
    void showIcon(H holder, BaseRes res, boolean masked) {
        BitmapRecycleUtil.recycleImageView(holder.icon);
        holder.icon.setImageBitmap(res.getIconBitmap());
        // An unmasked cell uses INVISIBLE, so the mask keeps its space in the layout.
        holder.mask.setVisibility(masked ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Holders created after this call are kept again, so release can be called more than once.
     */
    public void release() {
        for (H holder : holderList) {
            BitmapRecycleUtil.recycleImageView(holder.icon);
        }
        holderList.clear();
    }

    public static class IconHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView mask;

        public IconHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_img);
            mask = (ImageView) itemView.findViewById(R.id.mask_img);
        }
    }
}
