/*
 * Binds each resource of a ResManager as an icon cell about 4.2 cells across the screen. A long
 * press marks the holder as pressed, shows its mask and reports itemLongClick. A touch listener
 * then waits for the finger to lift or the gesture to be cancelled, clears the flag and the mask,
 * and reports itemUp. The pressed flag on the holder links the two listeners, so itemUp follows
 * only a long press that found a listener.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import mobi.alriro.lib.resource.ResManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.widgets.OnItemTouchListener;

/**
 * Lists a manager's icons. A long press reports the item's index, and lifting the finger after it
 * reports itemUp; the pressed icon shows its mask meanwhile.
 */
public class LongTouchListAdapter extends IconListAdapter<LongTouchListAdapter.LongTouchHolder> {

    private ResManager manager;
    private OnItemTouchListener listener;

    public LongTouchListAdapter(Context context, ResManager manager) {
        super(context);
        this.manager = manager;
    }

    @Override
    public LongTouchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_touch_list, null, true);
        // For example, 1080 / 4.2 gives a cell about 257 px wide, so four cells fit and part of a
        // fifth shows.
        int width = (int) (ScreenInfoUtil.getScreenWidth(context) / 4.2f);
        view.setLayoutParams(new RecyclerView.LayoutParams(width, ScreenInfoUtil.dip2px(context, 76)));
        return keep(new LongTouchHolder(view));
    }

    @Override
    public void onBindViewHolder(final LongTouchHolder holder, final int position) {
        showIcon(holder, manager.getRes(position), false);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    holder.pressed = true;
                    holder.mask.setVisibility(View.VISIBLE);
                    // position is the one captured when the cell was bound.
                    listener.itemLongClick(position);
                }
                return true;
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // ACTION_CANCEL is included so that a parent taking over the gesture still ends
                // the press.
                if (holder.pressed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    holder.pressed = false;
                    holder.mask.setVisibility(View.INVISIBLE);
                    // The listener is not checked again here; pressed is set only when it was
                    // non-null.
                    listener.itemUp();
                }
                // Returning false leaves the event to the view, so its long-press detection still
                // runs.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    public void setOnItemTouchListener(OnItemTouchListener listener) {
        this.listener = listener;
    }

    public static class LongTouchHolder extends IconHolder {
        /**
         * True between a reported long press and the up or cancel that ends it.
         */
        boolean pressed;

        public LongTouchHolder(View itemView) {
            super(itemView);
        }
    }
}
