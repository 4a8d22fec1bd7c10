/*
 * Lists device videos with their durations in a four-column grid. Thumbnails are grabbed on one
 * background thread, scaled to cell width and cached by path in icons; only the UI thread reads
 * and writes that map. The tapped video is passed on through a static field, not through Intent
 * extras.
 */
package video.effect.onetouch.maker.trend.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.widgets.MyPickerImageView;

/**
 * The device's videos. The one tapped goes into OutVideoInfoList and TrimVideoActivity opens.
 */
public class GalleryVideoActivity extends FragmentActivityTemplate {

    /**
     * Static hand-off read by the next screen; each choice replaces it with a fresh one-item list.
     */
    public static List<VideoInfo> OutVideoInfoList;

    /**
     * paths and durations are filled in step from the same cursor rows, so one index reads both.
     */
    private List<String> paths = new ArrayList<>();
    private List<Long> durations = new ArrayList<>();
    /**
     * A key with a null value means a load has started but has no bitmap yet, or the grab failed;
     * either way it is not requested again.
     */
    private Map<String, Bitmap> icons = new HashMap<>();
    /**
     * A single thread, so thumbnails are grabbed one at a time in bind order.
     */
    private ExecutorService iconLoader = Executors.newSingleThreadExecutor();
    private int iconSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ((TextView) findViewById(R.id.gallery_title_text)).setText(R.string.gallery_video_title);
        findViewById(R.id.gallery_back_btn).setOnClickListener(v -> finish());

        // DATA gives a file path, which VideoInfo and VideoGrabber take; DURATION is in
        // milliseconds. A null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
                durations.add(cursor.getLong(1));
            }
            cursor.close();
        }

        iconSize = ScreenInfoUtil.getScreenWidth(this) / 4;
        RecyclerView recyclerView = findViewById(R.id.gallery_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = getLayoutInflater().inflate(R.layout.item_gallery, parent, false);
                item.setLayoutParams(new RecyclerView.LayoutParams(iconSize, iconSize));
                item.findViewById(R.id.gallery_item_txt).setVisibility(View.VISIBLE);
                final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item) {
                };
                // The position is read at tap time, so the choice matches the row the recycled
                // view now shows.
                item.setOnClickListener(v -> choose(paths.get(holder.getAdapterPosition())));
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final String path = paths.get(position);
                // Example: 125000 ms is 125 s and shows as "2:05"; minutes are not carried into
                // hours.
                long seconds = durations.get(position) / 1000;
                ((TextView) holder.itemView.findViewById(R.id.gallery_item_txt))
                        .setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
                final MyPickerImageView icon = holder.itemView.findViewById(R.id.gallery_item_img);
                // The tag keeps a late thumbnail from landing on a view that has been rebound to
                // another video.
                icon.setTag(path);
                icon.setImageBitmap(icons.get(path));
                // Checking the key rather than the value keeps a path whose load is still pending
                // from being queued twice.
                if (!icons.containsKey(path)) {
                    icons.put(path, null);
                    iconLoader.execute(() -> {
                        Bitmap frame = VideoGrabber.getThumbnail(path);
                        if (frame == null) {
                            return;
                        }
                        // Scales to cell width, keeping the aspect ratio. Example: a 1920x1080
                        // frame with 270 px cells becomes 270x151; max keeps the height at least 1
                        // for very wide frames.
                        final Bitmap bitmap = BitmapUtil.scale(frame, iconSize, Math.max(1, iconSize * frame.getHeight() / frame.getWidth()));
                        // When scale returns the frame itself, recycling it would destroy the
                        // bitmap about to be shown.
                        if (bitmap != frame) {
                            frame.recycle();
                        }
                        // The map and the view are touched only on the UI thread, so the result is
                        // posted back to it.
                        runOnUiThread(() -> {
                            icons.put(path, bitmap);
                            if (path.equals(icon.getTag())) {
                                icon.setImageBitmap(bitmap);
                            }
                        });
                    });
                }
            }

            @Override
            public int getItemCount() {
                return paths.size();
            }
        });
    }

    private void choose(String path) {
        OutVideoInfoList = new ArrayList<>();
        OutVideoInfoList.add(new VideoInfo(path));
        // Finishing removes this screen from the back stack.
        startActivity(new Intent(this, TrimVideoActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loader: queued grabs are dropped and a running one is interrupted.
        iconLoader.shutdownNow();
    }
}
