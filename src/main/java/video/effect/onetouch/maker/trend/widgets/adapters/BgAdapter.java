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
import video.effect.onetouch.maker.trend.resources.BgImageManager;

/**
 * Lists the BgImageManager backgrounds. The selection is static so that it survives the bar being
 * rebuilt; resetPos returns it to the first (blur) background.
 */
public class BgAdapter extends RecyclerView.Adapter<BgAdapter.BgHolder> {

    private static int selectPos;
    private Context context;
    private BgImageManager manager;
    private OnClickResListener listener;
    private List<BgHolder> holderList = new ArrayList<>();

    public BgAdapter(Context context) {
        this.context = context;
        manager = BgImageManager.getInstance(context);
    }

    @Override
    public BgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_touch_list, null, true);
        int size = ScreenInfoUtil.dip2px(context, 64);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        BgHolder holder = new BgHolder(view);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(BgHolder holder, final int position) {
        final BaseRes res = manager.getRes(position);
        BitmapRecycleUtil.recycleImageView(holder.icon);
        holder.icon.setImageBitmap(res.getIconBitmap());
        holder.mask.setVisibility(position == selectPos ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldPos = selectPos;
                selectPos = position;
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

    public static void resetPos() {
        selectPos = 0;
    }

    public class BgHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView mask;

        public BgHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_img);
            mask = (ImageView) itemView.findViewById(R.id.mask_img);
        }
    }

    public void release() {
        for (BgHolder holder : holderList) {
            BitmapRecycleUtil.recycleImageView(holder.icon);
        }
        holderList.clear();
    }
}
