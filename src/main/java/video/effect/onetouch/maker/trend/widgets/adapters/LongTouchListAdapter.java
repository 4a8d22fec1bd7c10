package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapRecycleUtil;
import mobi.alriro.lib.resource.b.a_2;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.widgets.OnItemTouchListener;

/**
 * Lists a manager's icons. A long press reports the item's index, and lifting the finger after it
 * reports itemUp; the pressed icon shows its mask meanwhile.
 */
public class LongTouchListAdapter extends RecyclerView.Adapter<LongTouchListAdapter.LongTouchHolder> {

    private Context context;
    private a_2 manager;
    private OnItemTouchListener listener;
    private List<LongTouchHolder> holderList = new ArrayList<>();

    public LongTouchListAdapter(Context context, a_2 manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public LongTouchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_touch_list, null, true);
        int width = (int) (ScreenInfoUtil.getScreenWidth(context) / 4.2f);
        view.setLayoutParams(new RecyclerView.LayoutParams(width, ScreenInfoUtil.dip2px(context, 76)));
        LongTouchHolder holder = new LongTouchHolder(view);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final LongTouchHolder holder, final int position) {
        BitmapRecycleUtil.recycleImageView(holder.icon);
        holder.icon.setImageBitmap(manager.getRes(position).getIconBitmap());
        holder.mask.setVisibility(View.INVISIBLE);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    holder.pressed = true;
                    holder.mask.setVisibility(View.VISIBLE);
                    listener.itemLongClick(position);
                }
                return true;
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (holder.pressed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    holder.pressed = false;
                    holder.mask.setVisibility(View.INVISIBLE);
                    listener.itemUp();
                }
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

    public class LongTouchHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView mask;
        boolean pressed;

        public LongTouchHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_img);
            mask = (ImageView) itemView.findViewById(R.id.mask_img);
        }
    }

    public void release() {
        for (LongTouchHolder holder : holderList) {
            BitmapRecycleUtil.recycleImageView(holder.icon);
        }
        holderList.clear();
    }
}
