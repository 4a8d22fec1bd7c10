/*
 * A horizontal strip of music entries from the shared MusicManager, above a seek bar whose
 * position reflects the project's video and music volumes. The host supplies the project through
 * setVideoProject, which also sets the bar, and it receives changes through its own listeners.
 * release passes cleanup on to the list adapter.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import mobi.alriro.ffplayerlib.core.VideoProject;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.MusicManager;
import video.effect.onetouch.maker.trend.widgets.adapters.MusicListAdapter;

public class MusicView extends FrameLayout {

    private VideoProject videoProject;

    private SeekBar seekBar;
    private RecyclerView recyclerView;
    private MusicListAdapter adapter;

    public MusicView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_music_bar, this, true);
        seekBar = (SeekBar)findViewById(R.id.sounds_seek_bar);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MusicListAdapter(getContext(), MusicManager.getInstance(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void hideSeekBar(){
        findViewById(R.id.music_seek_bar_layout).setVisibility(GONE);
    }

    public void setVideoProject(VideoProject videoProject) {
        // The project must be set before setShowVolumeProgress runs, since that method reads the
        // project's volumes.
        this.videoProject = videoProject;
        setShowVolumeProgress();
    }

    public void addOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener){
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    public void setOnMusicListener(MusicListAdapter.OnMusicListener onMusicListener) {
        adapter.setOnMusicListener(onMusicListener);
    }

    public void release(){
        adapter.release();
    }

    /**
     * Maps volumes to 0..100. With no audio tracks the bar is the video volume alone, so 0.7 gives
     * 70. With audio, a video volume below 1 fills the lower half, so 0.6 gives 30. Otherwise the
     * upper half reflects lowered music, so music at 0.4 gives 50 + 30 = 80. With audio present,
     * 50 is where both are at full volume.
     */
    public void setShowVolumeProgress(){
        int progress;
        if(videoProject.getAudioCount() == 0){
            progress = Math.round(videoProject.getVideoVolume() * 100);
        }else {
            if (videoProject.getVideoVolume() < 1) {
                progress = Math.round(50 * videoProject.getVideoVolume());
            } else {
                progress = 50 + Math.round(50 * (1 - videoProject.getMusicVolume()));
            }
        }
        seekBar.setProgress(progress);
    }

}
