/*
 * Lists device audio tracks by title in a plain two-line list and returns the tapped one. Each row
 * shows a MusicRes built from MediaStore's title, path and duration columns. choose changes the
 * list entry itself before returning it.
 */
package video.effect.onetouch.maker.trend.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

import video.effect.onetouch.maker.trend.R;

/**
 * The device's audio. The chosen track returns as "AUDIO_RES", its length capped to the
 * project's "video_time".
 */
public class LibraryActivity extends FragmentActivityTemplate {

    /**
     * Filled once in onCreate and indexed by adapter position.
     */
    private List<MusicRes> musicList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ((TextView) findViewById(R.id.gallery_title_text)).setText(R.string.library_title);
        findViewById(R.id.gallery_back_btn).setOnClickListener(v -> finish());

        // Ordered by TITLE; a null cursor leaves the list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                null, null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MusicRes res = new MusicRes();
                res.setName(cursor.getString(0));
                res.setPath(cursor.getString(1));
                // Duration in milliseconds, read as an int.
                res.setDuration(cursor.getInt(2));
                musicList.add(res);
            }
            cursor.close();
        }

        RecyclerView recyclerView = findViewById(R.id.gallery_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
                final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item) {
                };
                // The position is read at tap time, since row views are recycled.
                item.setOnClickListener(v -> choose(musicList.get(holder.getAdapterPosition())));
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                MusicRes res = musicList.get(position);
                // Shown as minutes and seconds; for example, 61000 ms shows "1:01".
                int seconds = res.getDuration() / 1000;
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(res.getName());
                ((TextView) holder.itemView.findViewById(android.R.id.text2))
                        .setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public int getItemCount() {
                return musicList.size();
            }
        });
    }

    private void choose(MusicRes res) {
        // Keeps the smaller of the track length and "video_time", compared as the same unit.
        // Example: a 200000 track with video_time 15000 becomes 15000; a missing extra defaults to
        // 0, which makes the duration 0.
        res.setDuration((int) Math.min(res.getDuration(), getIntent().getLongExtra("video_time", 0)));
        // putExtra with a MusicRes compiles only if MusicRes is Serializable or Parcelable; the
        // caller reads it back under "AUDIO_RES".
        setResult(RESULT_OK, new Intent().putExtra("AUDIO_RES", res));
        finish();
    }
}
