package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.bitmap.BitmapRecycleUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.application.RightVideoApplication;
import video.effect.onetouch.maker.trend.resources.MusicManager;

/**
 * Lists the MusicManager tracks with icon and name. Row 0 is "None" and row 1 "My Music"; the
 * selected row shows its mask.
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder> {

    public static int selectPos;
    private Context context;
    private MusicManager manager;
    private OnMusicListener listener;
    private List<MusicHolder> holderList = new ArrayList<>();

    public MusicListAdapter(Context context, MusicManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_list, parent, false);
        MusicHolder holder = new MusicHolder(view);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, final int position) {
        final MusicRes res = manager.getResList().get(position);
        BitmapRecycleUtil.recycleImageView(holder.icon);
        holder.icon.setImageBitmap(res.getIconBitmap());
        holder.name.setText(res.getName());
        holder.mask.setVisibility(position == selectPos ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldPos = selectPos;
                selectPos = position;
                notifyItemChanged(oldPos);
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onMusic(res);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    public void setOnMusicListener(OnMusicListener listener) {
        this.listener = listener;
    }

    public class MusicHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView mask;
        TextView name;

        public MusicHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_img);
            mask = (ImageView) itemView.findViewById(R.id.mask_img);
            name = (TextView) itemView.findViewById(R.id.music_name_txt);
            name.setTypeface(RightVideoApplication.TextFont);
        }
    }

    public void release() {
        for (MusicHolder holder : holderList) {
            BitmapRecycleUtil.recycleImageView(holder.icon);
        }
        holderList.clear();
    }

    public interface OnMusicListener {
        void onMusic(MusicRes res);
    }
}
