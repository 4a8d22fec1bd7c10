/*
 * Lists touch-animation resources from the shared TouchAnimManager as icons in fixed-size cells.
 * One item at a time shows its mask: tapping an icon moves seletPos, passes the resource to the
 * listener and rebinds the old and new rows. Created holders are kept so release can run
 * BitmapRecycleUtil over every icon view.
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
import mobi.alriro.lib.resource.BaseRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.TouchAnimManager;

public class TouchListAdapter extends RecyclerView.Adapter<TouchListAdapter.TouchHolder> {

    private Context context;
    private TouchAnimManager animManager;
    /**
     * Starts at 0 as an int field, so the first item shows its mask before any tap.
     */
    private int seletPos;
    private OnClickResListener listener;
    /**
     * Every holder created. release empties the list but keeps it, so the adapter stays usable
     * afterwards.
     */
    private List<TouchHolder> holderList;

    public TouchListAdapter(Context context) {
        this.context = context;
        animManager = TouchAnimManager.getInstance(context);
        holderList = new ArrayList<>();
    }

    @Override
    public TouchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the inflater does not attach the view and gives it no RecyclerView
        // layout params, which is why they are set on the next lines.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_touch_list, null, true);
        // Cell width is the screen width divided by 4.2; for example, 1080 / 4.2 = 257 px after
        // truncation, so a little over four cells fit across.
        int width = (int) (ScreenInfoUtil.getScreenWidth(context) / 4.2f);
        view.setLayoutParams(new RecyclerView.LayoutParams(width, ScreenInfoUtil.dip2px(context, 76)));
        TouchHolder holder = new TouchHolder(view);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(TouchHolder holder, final int position) {
        final BaseRes res = animManager.getRes(position);
        // The reused holder's old icon goes through BitmapRecycleUtil before the bitmap for this
        // position is set.
        BitmapRecycleUtil.recycleImageView(holder.icon);
        holder.icon.setImageBitmap(res.getIconBitmap());
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a tap does nothing at all, not even a change of selection.
                if (listener != null) {
                    int oldPos = seletPos;
                    // The selection is updated before the listener runs, and both rows are rebound
                    // afterwards so only the tapped one shows the mask.
                    seletPos = position;
                    listener.onClick(res);
                    notifyItemChanged(oldPos);
                    notifyItemChanged(position);
                }
            }
        });
        // The mask is set on every bind, so a reused holder never keeps another item's selection.
        if (position == seletPos) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the manager, so the manager's list must stay the same while the
        // adapter is shown, or getRes may be asked for an index it does not have.
        return animManager.getCount();
    }

    public void setListener(OnClickResListener listener) {
        this.listener = listener;
    }

    public class TouchHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView mask;

        public TouchHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_img);
            mask = (ImageView) itemView.findViewById(R.id.mask_img);
        }
    }

    /**
     * Runs BitmapRecycleUtil over each created holder's icon view, then forgets the holders;
     * holders still attached are not rebound by this.
     */
    public void release() {
        for (TouchHolder holder : holderList) {
            BitmapRecycleUtil.recycleImageView(holder.icon);
        }
        holderList.clear();
    }
}
