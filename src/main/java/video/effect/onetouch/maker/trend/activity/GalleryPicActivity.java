/*
 * Lists every device photo as a content Uri, newest first, in a four-column grid. picked holds the
 * chosen Uris and drives the badge on each cell; a "uris" extra seeds it so an earlier choice can
 * be resumed. Thumbnails come from the shared IconBitmapPool, or are decoded at cell size by
 * AsyncBitmapCrop and then stored in the pool.
 */
package video.effect.onetouch.maker.trend.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.AsyncBitmapCrop;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.utils.IconBitmapPool;
import video.effect.onetouch.maker.trend.widgets.MyPickerImageView;

/**
 * The device's photos. Taps pick them in order (numbered badges) and Next opens CropPicActivity
 * with their Uris. With "start_activity_key" 3 one tap answers result 2 with the photo's "uri".
 */
public class GalleryPicActivity extends FragmentActivityTemplate {

    /**
     * Every image Uri as a string, in grid order, so an index here matches an adapter position.
     */
    private List<String> uris = new ArrayList<>();
    /**
     * Order matters: a Uri's position in this list plus one is its badge number.
     */
    private ArrayList<String> picked = new ArrayList<>();
    private boolean isAddMode;
    private int iconSize;
    /**
     * Kept so that pick can refresh every cell after a change.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        isAddMode = getIntent().getIntExtra("start_activity_key", 0) == 3;
        ArrayList<String> restored = getIntent().getStringArrayListExtra("uris");
        if (restored != null) {
            picked.addAll(restored);
        }
        ((TextView) findViewById(R.id.gallery_title_text)).setText(R.string.gallery_pic_title);
        findViewById(R.id.gallery_back_btn).setOnClickListener(v -> finish());
        // In add mode there is no Next button; the result comes from pick instead.
        if (!isAddMode) {
            View next = findViewById(R.id.gallery_next_btn);
            next.setVisibility(View.VISIBLE);
            next.setOnClickListener(v -> next());
        }

        // Only _ID is read, and each id becomes a content Uri under the external images table,
        // newest first by DATE_ADDED. A null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString());
            }
            cursor.close();
        }

        // Cell edge in pixels, so four cells fill the width; a 1080 px screen gives 270 px cells,
        // and the same size is used to decode thumbnails.
        iconSize = ScreenInfoUtil.getScreenWidth(this) / 4;
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = getLayoutInflater().inflate(R.layout.item_gallery, parent, false);
                item.setLayoutParams(new RecyclerView.LayoutParams(iconSize, iconSize));
                final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item) {
                };
                // The position is looked up at tap time, since the same view is rebound to other
                // rows as the grid scrolls.
                item.setOnClickListener(v -> pick(uris.get(holder.getLayoutPosition())));
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final String key = uris.get(position);
                final MyPickerImageView icon = holder.itemView.findViewById(R.id.gallery_item_img);
                // indexOf gives -1 for an unpicked Uri, so number is 0 and the cell shows as
                // unselected; the first pick shows 1.
                int number = picked.indexOf(key) + 1;
                icon.setNumber(number);
                icon.setSelected(number > 0);
                icon.setUri(Uri.parse(key));
                // The tag records which Uri this recycled view now shows; the callback checks it,
                // so a late thumbnail does not land on a cell that has moved on.
                icon.setTag(key);
                Bitmap bitmap = IconBitmapPool.getSingleton().getBitmap(key);
                icon.setImageBitmap(bitmap);
                // On a cache miss the cell shows nothing and the image is decoded later. Only
                // successful decodes enter the pool, so a failed one is tried again on the next
                // bind.
                if (bitmap == null) {
                    AsyncBitmapCrop.execute(GalleryPicActivity.this, icon.getUri(), iconSize, b -> {
                        if (b != null) {
                            IconBitmapPool.getSingleton().putBitmap(key, b);
                            if (key.equals(icon.getTag())) {
                                icon.setImageBitmap(b);
                            }
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return uris.size();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.gallery_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);
    }

    private void pick(String uri) {
        if (isAddMode) {
            setResult(2, new Intent().putExtra("uri", uri));
            finish();
            return;
        }
        // remove returns true when the Uri was already picked, which unpicks it; otherwise the Uri
        // is appended. Example: after picks A, B, C, tapping B again leaves A, C, and C's badge
        // drops from 3 to 2.
        if (!picked.remove(uri)) {
            picked.add(uri);
        }
        // The whole grid is refreshed, since one change can renumber every later badge.
        adapter.notifyDataSetChanged();
    }

    private void next() {
        if (picked.isEmpty()) {
            Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // picked is passed on in tap order as the "uris" extra; finishing removes this screen from
        // the back stack.
        startActivity(new Intent(this, CropPicActivity.class).putStringArrayListExtra("uris", picked));
        finish();
    }
}
