/*
 * Lays out a two-column grid of saved videos. VideoItemInfo entries show a thumbnail, creation
 * time and duration, and any other list entry shows the shared native ad view. Tapping a thumbnail
 * makes it the single selected item, tracked in seletPos, and reveals its overlay. Play, share and
 * confirmed delete are passed to a StudioAdapterListener with the bound item. Thumbnails load
 * asynchronously through VideoIconLoader, and a tag on the image view keeps a late result from
 * landing on a holder that has since been rebound.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.bitmap.VideoIconLoader;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerContext;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.application.RightVideoApplication;

public class StudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private View nativeAdView;
    /**
     * Position of the selected item, or -1 when nothing is selected.
     */
    private int seletPos = -1;
    private SimpleDateFormat dateFormat;
    /**
     * Shows a duration in milliseconds as minutes and seconds. GMT keeps the local zone offset out
     * of it; for example, 95000 ms gives "01:35".
     */
    private SimpleDateFormat formatter;
    /**
     * Column width: (screen width - 30dp) / 2. For a 1080 px screen at density 3 that is (1080 -
     * 90) / 2 = 495 px.
     */
    private int iconSize;
    /**
     * Holds the caller's list itself, not a copy, so the caller's edits appear after a notify
     * call.
     */
    private List<Object> objectList;
    private StudioAdapterListener listener;

    public StudioAdapter(Context context, List<Object> list) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        if (null != list) {
            objectList = list;
        } else {
            objectList = new ArrayList<>();
        }
        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        iconSize = (ScreenInfoUtil.getScreenWidth(context) - ScreenInfoUtil.dip2px(context, 30)) / 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 inflates the video/ad cell; any other type gets a bare spacer view.
        if (viewType == 1) {
            View v = View.inflate(context, R.layout.studio_list_item, null);
            return new MediaHolder(v);
        } else {
            View v = new View(context);

            return new FillHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MediaHolder) {
            final MediaHolder mediaHolder = (MediaHolder) holder;
            // Entries that are not VideoItemInfo are treated as the ad slot in the same cell
            // layout.
            if (objectList.get(position) instanceof VideoItemInfo) {

                mediaHolder.showMedia();

                final VideoItemInfo info = (VideoItemInfo) objectList.get(position);
                if (null != info) {
                    // The old thumbnail is cleared first, and a load that ends after the holder
                    // was bound again is dropped, so that a reused holder never shows another
                    // video's image. Unavailable videos keep a blank icon.
                    mediaHolder.iconImage.setImageBitmap(null);
                    // The tag holds the item this holder was last bound to, and the load callback
                    // compares against it.
                    mediaHolder.iconImage.setTag(info);

                    if (info.isAvailable()) {
                        mediaHolder.shareBtn.setVisibility(View.VISIBLE);
                        // The load runs through VideoIconLoader with PlayerContext.context, and
                        // the result arrives in the callback below.
                        VideoIconLoader.getInstance().loadIcon(PlayerContext.context, info.getPath(), new OnBitmapCropListener() {
                            @Override
                            public void onBitmapCropFinish(Bitmap bitmap) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    // Compared by identity: if the holder has been rebound to
                                    // another item, its tag differs and the bitmap is not shown.
                                    if (mediaHolder.iconImage.getTag() == info) {
                                        mediaHolder.iconImage.setImageBitmap(bitmap);
                                    }
                                    // The loaded flag is recorded on the item even when the holder
                                    // has moved on, because it describes the item and not the
                                    // view.
                                    info.setIconLoaded(true);
                                } else {
                                    info.setIconLoaded(false);
                                }
                            }
                        });
                    } else {
                        mediaHolder.shareBtn.setVisibility(View.GONE);
                    }


                    mediaHolder.timeText.setText(dateFormat.format(info.getCreateTime()));
                    // Example: a duration of 125000 ms shows as "02:05".
                    mediaHolder.totalTime.setText(formatter.format(info.getDuration()));

                    mediaHolder.iconImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the item that is already selected changes nothing; selection
                            // only moves to another item.
                            if (seletPos != position) {
                                int oldPos = seletPos;
                                seletPos = position;
                                // Both rows are rebound so the old one hides its overlay and the
                                // new one shows it. With no previous selection, oldPos is -1.
                                notifyItemChanged(oldPos);
                                notifyItemChanged(position);
                            }
                        }
                    });
                    mediaHolder.playBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onPlayBtnClick(info);
                            }
                        }
                    });
                    mediaHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onShareBtnClick(info);
                            }
                        }
                    });
                    mediaHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(context).setMessage(R.string.studio_dialog_title)
                                    .setPositiveButton(R.string.studio_dialog_yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (listener != null) {
                                                // position is the one captured at bind time. The
                                                // listener does the actual removal, and the
                                                // selection is cleared only when a listener exists.
                                                listener.onDelBtnClick(info, position);
                                                seletPos = -1;
                                            }
                                        }
                                    }).setNegativeButton(R.string.studio_dialog_no, null).show();
                        }
                    });

                    // Every bind sets the overlay state explicitly, because a reused holder may
                    // still show another item's selection.
                    if (position == seletPos) {
                        mediaHolder.imgMask.setSelected(true);
                        mediaHolder.selectedLayout.setVisibility(View.VISIBLE);
                    } else {
                        mediaHolder.imgMask.setSelected(false);
                        mediaHolder.selectedLayout.setVisibility(View.GONE);
                    }
                }

            } else {
                mediaHolder.showAD();
                if (null != nativeAdView) {
                    // The single ad view can have only one parent, so its current parent is
                    // emptied before the view is moved into this holder. removeAllViews clears
                    // every child of that parent, not just the ad.
                    ViewGroup mParent = (ViewGroup) nativeAdView.getParent();
                    if (null != mParent) {
                        mParent.removeAllViews();
                    }
                    // Rows bound while no ad view has been set show an empty ad frame.
                    mediaHolder.adView.addView(nativeAdView);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return objectList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position inside the list uses the media cell (type 1), and any position at or past
        // its end uses the spacer (type 2).
        if (position >= objectList.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    public void setListener(StudioAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Bound ad rows show the new view only after they are bound again.
     */
    public void setAdView(View adView) {
        this.nativeAdView = adView;
    }

    public class MediaHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mediaLayout;
        public RelativeLayout textLayout;
        public FrameLayout adView;
        public RelativeLayout selectedLayout;
        public ImageView iconImage;
        public ImageView imgMask;
        public TextView timeText;
        public TextView totalTime;
        public ImageView playBtn;
        public ImageView delBtn;
        public ImageView shareBtn;

        public MediaHolder(View itemView) {
            super(itemView);
            // Cell size is iconSize wide by 5/4 of it high; for example, 495 wide gives 495 * 5 /
            // 4 = 618 px, with integer division.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(iconSize, iconSize * 5 / 4));

            mediaLayout = (RelativeLayout) itemView.findViewById(R.id.studio_media_layout);
            textLayout = (RelativeLayout) itemView.findViewById(R.id.studio_text_layout);
            adView = (FrameLayout) itemView.findViewById(R.id.studio_ad_view);
            selectedLayout = (RelativeLayout) itemView.findViewById(R.id.studio_selected_layout);
            iconImage = (ImageView) itemView.findViewById(R.id.img_studio_icon);
            imgMask = (ImageView) itemView.findViewById(R.id.img_studio_mask);
            // The media area, selection overlay, thumbnail and mask are all squares of iconSize,
            // leaving the extra quarter of the height for the text row.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            mediaLayout.setLayoutParams(iconParams);

            RelativeLayout.LayoutParams imgIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            selectedLayout.setLayoutParams(imgIconParams);
            iconImage.setLayoutParams(imgIconParams);
            imgMask.setLayoutParams(imgIconParams);

            timeText = (TextView) itemView.findViewById(R.id.studio_time_text);
            timeText.setTypeface(RightVideoApplication.TextFont);
            totalTime = (TextView) itemView.findViewById(R.id.video_time_text);
            playBtn = (ImageView) itemView.findViewById(R.id.btn_studio_play);
            delBtn = (ImageView) itemView.findViewById(R.id.btn_studio_delete);
            shareBtn = (ImageView) itemView.findViewById(R.id.btn_studio_share);
        }


        /**
         * Shows the video parts and hides the ad frame; the ad branch below does the reverse with
         * showAD.
         */
        public void showMedia() {
            mediaLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);

        }

        public void showAD() {
            mediaLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
        }
    }

    public class FillHolder extends RecyclerView.ViewHolder {
        public FillHolder(View itemView) {
            super(itemView);
            // Spacer cells are half the screen wide and 90dp high.
            int w = ScreenInfoUtil.getScreenWidth(context) / 2;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(w, ScreenInfoUtil.dip2px(context, 90)));
        }
    }

    public interface StudioAdapterListener {
        void onPlayBtnClick(VideoItemInfo info);

        void onShareBtnClick(VideoItemInfo info);

        /**
         * pos is the adapter position at the time the row was bound.
         */
        void onDelBtnClick(VideoItemInfo info, int pos);
    }


}
