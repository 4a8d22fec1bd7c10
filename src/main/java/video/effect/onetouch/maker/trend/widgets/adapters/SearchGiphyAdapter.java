/*
 * Binds a list of Giphy search results to grid cells. Each bind loads the item's small fixed-width
 * image URL through xUtils and resets the cell so only its download button shows. Clicks on the
 * download and use buttons go to the listener registered through the matching buttonSetOnclick
 * overload, together with the bound position and holder. That listener then drives the holder's
 * progress bar and buttons. The list is held by reference from setDataBeans until resetDatas
 * empties it.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.xutils.x;

import java.util.List;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.bean.JsonData;
import video.effect.onetouch.maker.trend.progressbar.CustomProgress;

/**
 * Giphy search results: each cell shows the small GIF with a download button, which the
 * download progress and then a "use" button replace.
 */
public class SearchGiphyAdapter extends RecyclerView.Adapter<SearchGiphyAdapter.MyHolder> {

    private Context context;
    private List<JsonData.DataBean> dataBeans;
    private ButtonInterface buttonInterface;
    private ButtonUse buttonUse;

    public SearchGiphyAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not notify the adapter, so callers
     * refresh the view after setting it.
     */
    public void setDataBeans(List<JsonData.DataBean> dataBeans) {
        this.dataBeans = dataBeans;
    }

    /**
     * Clears the very list handed to setDataBeans, so the caller's list is emptied too; with no
     * list set it does nothing.
     */
    public void resetDatas() {
        if (dataBeans != null) {
            dataBeans.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The two overloads differ only by listener type and both interfaces have the same method
     * shape, so a bare lambda is ambiguous; pass an instance of the wanted interface.
     */
    public void buttonSetOnclick(ButtonInterface buttonInterface) {
        this.buttonInterface = buttonInterface;
    }

    public void buttonSetOnclick(ButtonUse buttonUse) {
        this.buttonUse = buttonUse;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_search_giphy, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        x.image().bind(holder.image, dataBeans.get(position).getImages().getFixed_width_small().getUrl());
        // Cells are recycled, so every bind restores the initial state; otherwise a reused cell
        // could still show another item's progress or use button.
        holder.btn_download.setVisibility(View.VISIBLE);
        holder.progress_bar.setVisibility(View.GONE);
        holder.progress_bar.setmProgress(0);
        holder.btn_use.setVisibility(View.GONE);
        // The position is captured at bind time, while the listener field is read at click time,
        // so a listener set after binding still receives clicks.
        holder.btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonInterface != null) {
                    buttonInterface.onclick(v, position, holder);
                }
            }
        });
        holder.btn_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonUse != null) {
                    buttonUse.onclick(v, position, holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setDataBeans has supplied a list, so binding never runs on a null list.
        return dataBeans == null ? 0 : dataBeans.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView image;
        public View btn_download;
        public CustomProgress progress_bar;
        public View btn_use;

        public MyHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.giphy_img);
            btn_download = itemView.findViewById(R.id.giphy_download_btn);
            progress_bar = (CustomProgress) itemView.findViewById(R.id.giphy_progress);
            btn_use = itemView.findViewById(R.id.giphy_use_btn);
        }
    }

    public interface ButtonInterface {
        void onclick(View view, int position, MyHolder holder);
    }

    public interface ButtonUse {
        void onclick(View view, int position, MyHolder holder);
    }
}
