/*
 * Shows each BgImageManager background as a 64 dp square icon and masks the one at the shared
 * selectPos. A tap moves the selection, rebinds the old and new cells and hands the tapped
 * resource to the OnClickResListener.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.alriro.lib.resource.BaseRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.BgImageManager;

/**
 * Lists the BgImageManager backgrounds. The selection is static so that it survives the bar being
 * rebuilt; resetPos returns it to the first (blur) background.
 */
public class BgAdapter extends IconListAdapter<IconListAdapter.IconHolder> {

    /**
     * An index into the manager's list, shared by all instances.
     */
    private static int selectPos;
    private BgImageManager manager;
    private OnClickResListener listener;

    public BgAdapter(Context context) {
        super(context);
        manager = BgImageManager.getInstance(context);
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_touch_list, null, true);
        int size = ScreenInfoUtil.dip2px(context, 64);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // keep registers the holder so release can recycle its icon.
        return keep(new IconHolder(view));
    }

    @Override
    public void onBindViewHolder(IconHolder holder, final int position) {
        final BaseRes res = manager.getRes(position);
        showIcon(holder, res, position == selectPos);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldPos = selectPos;
                // position is the one captured when the cell was bound.
                selectPos = position;
                // Only the two affected cells are rebound; tapping the selected cell notifies it
                // twice.
                notifyItemChanged(oldPos);
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onClick(res);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    public void setBgListener(OnClickResListener listener) {
        this.listener = listener;
    }

    /**
     * Only sets the index; cells already bound keep their mask until they are rebound.
     */
    public static void resetPos() {
        selectPos = 0;
    }
}
