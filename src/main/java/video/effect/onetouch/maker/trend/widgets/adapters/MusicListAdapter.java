/*
 * Binds each MusicRes from the MusicManager as an icon with its name and masks the row at the
 * static selectPos. A tap moves selectPos, rebinds the previous and the new row, and passes the
 * track to the OnMusicListener.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.application.RightVideoApplication;
import video.effect.onetouch.maker.trend.resources.MusicManager;

/**
 * Lists the MusicManager tracks with icon and name. Row 0 is "None" and row 1 "My Music"; the
 * selected row shows its mask.
 */
public class MusicListAdapter extends IconListAdapter<MusicListAdapter.MusicHolder> {

    /**
     * Shared by all instances and writable from outside. Nothing here rebinds the rows when it is
     * set from outside.
     */
    public static int selectPos;
    private MusicManager manager;
    private OnMusicListener listener;

    public MusicListAdapter(Context context, MusicManager manager) {
        super(context);
        this.manager = manager;
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return keep(new MusicHolder(LayoutInflater.from(context).inflate(R.layout.item_music_list, parent, false)));
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, final int position) {
        // Reads the manager's list directly while getItemCount uses getCount, so the two must
        // agree.
        final MusicRes res = manager.getResList().get(position);
        showIcon(holder, res, position == selectPos);
        holder.name.setText(res.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldPos = selectPos;
                selectPos = position;
                // Only the old and new rows are rebound; tapping the selected row notifies it
                // twice.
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

    public static class MusicHolder extends IconHolder {
        TextView name;

        public MusicHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.music_name_txt);
            // Names use the application's shared typeface.
            name.setTypeface(RightVideoApplication.TextFont);
        }
    }

    public interface OnMusicListener {
        void onMusic(MusicRes res);
    }
}
