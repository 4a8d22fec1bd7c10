/*
 * Lets the user pick a time window in the first selected video, preview it, turn or mirror it, and
 * choose an aspect ratio and a background, then passes the window's start and end to
 * VideoActivity. onCreate wires the views. The first onResume starts a loader thread that builds
 * the static project from GalleryVideoActivity.OutVideoInfoList. After loading, initPlayer and
 * iniView set up the player, the thumbnail strip and the trim control on the UI thread. Scrolling
 * the strip or dragging a handle goes through changePreviewFrame, which recomputes videoTrimStart
 * and videoTrimEnd; the play listener keeps playback looping inside that window. onDestroy
 * releases the project unless the done button handed it on.
 */
package video.effect.onetouch.maker.trend.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.AlternatePlaybackState;
import mobi.alriro.ffplayerlib.core.FFmepgCmdLine;
import mobi.alriro.ffplayerlib.core.TrackItem;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.PlaybackState;
import mobi.alriro.ffplayerlib.core.TimelineTrack;
import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.DefaultBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoResource;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.pathutil.PathNameUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.application.RightVideoApplication;
import video.effect.onetouch.maker.trend.view.VideoPlayView;
import video.effect.onetouch.maker.trend.widgets.CropPicBgBottomView;
import video.effect.onetouch.maker.trend.widgets.CropPicScaleBottomView;
import video.effect.onetouch.maker.trend.widgets.CropVideoDirectionBottomView;
import video.effect.onetouch.maker.trend.widgets.PicSeekView;
import video.effect.onetouch.maker.trend.widgets.PlaySeekListener;
import video.effect.onetouch.maker.trend.widgets.TickView;
import video.effect.onetouch.maker.trend.widgets.TrimVideoControlView;
import video.effect.onetouch.maker.trend.widgets.adapters.PreviewAdapter;

/**
 * 裁剪视频，旋转视频
 */

public class TrimVideoActivity extends FragmentActivityTemplate {

    private RecyclerView recyclerView;
    private TickView tickView;
    private ImageView playImage;

    /**
     * Absolute window sent to VideoActivity and used to loop playback: the strip's scroll offset
     * turned into time, plus the handle times trimStart and trimEnd. The unit is milliseconds,
     * since the seconds label divides their difference by 1000.
     */
    private long videoTrimStart;
    private long videoTrimEnd;
    /**
     * Handle times reported by TrimVideoControlView, measured from the start of the visible strip
     * rather than from the start of the video.
     */
    private long trimStart;
    private long trimEnd;
    /**
     * Time of whichever handle moved last; changePreviewFrame converts it to frames and adds it,
     * so the preview shows the frame under that handle.
     */
    private long trimTime;
    /**
     * True until the first onResume, which loads the project; later resumes only rebuild the
     * player's GPU resources.
     */
    private boolean isCreate=true;
    private boolean isPlay;
    /**
     * First track item of the project, set in iniView; the thumbnails, the trim window and the
     * direction changes all act on it.
     */
    private TrackItem videoPart ;
    private PreviewAdapter previewAdapter;
    private Handler handler=new Handler();
    /**
     * Horizontal scroll of the thumbnail strip in pixels, summed from each dx that arrives while a
     * drag or fling is in progress.
     */
    private int nowMove;
    private VideoPlayView playView;
    private int nowFrameNumber;
    private TrimVideoControlView trimVideoControlView;
    private PicSeekView seekView;
    private View toolLayout,okButton;
    private CropPicScaleBottomView scaleBottomView;
    private CropPicBgBottomView bgBottomView;
    private CropVideoDirectionBottomView directionBottomView;
    private FrameLayout secondaryMenu;
    private PowerManager.WakeLock wakeLock;
    /**
     * Last scroll state of the strip; only non-idle states let scroll deltas move the preview
     * window.
     */
    private int state;
    TextView timeText;
    private List<VideoInfo> selectPaths;
    private SimpleDateFormat formatter;
    /**
     * Intent extra keys under which the done button sends the window start and end.
     */
    public static String START_TIME_KEY="start_time_key";
    public static String END_TIME_KEY="end_time_key";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);
        // Videos chosen on the gallery screen, read from its static list; runLoad handles the case
        // where this is null.
        selectPaths= GalleryVideoActivity.OutVideoInfoList;
        timeText= (TextView) findViewById(R.id.time_txt);
        timeText.setTypeface(RightVideoApplication.TextFont);
        TextView txtNext=(TextView)findViewById(R.id.txt_next);
        txtNext.setTypeface(RightVideoApplication.TextFont);
        if(SysConfig.isChina){
            txtNext.getPaint().setFakeBoldText(true);
            txtNext.setTextSize(20);
        }
        playView= (VideoPlayView) findViewById(R.id.video_play_view);
        recyclerView= (RecyclerView) findViewById(R.id.recycler_view);
        tickView= (TickView) findViewById(R.id.tick_view);
        playImage= (ImageView) findViewById(R.id.btn_play);
        toolLayout=findViewById(R.id.tool_layout);
        okButton=findViewById(R.id.btn_secondary_menu_ok);
        secondaryMenu = (FrameLayout) findViewById(R.id.secondary_menu);

        findViewById(R.id.btn_trim_direction).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addDirectionBottomView();
                    }
                }
        );
        findViewById(R.id.btn_trim_scale).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addScaleBottomView();
                    }
                }
        );
        findViewById(R.id.btn_trim_bg).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addBgBottomView();
                    }
                }
        );
        findViewById(R.id.btn_secondary_menu_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the panel removes its views; the background panel is released
                        // before its reference is cleared, while the scale panel is simply
                        // dropped.
                        secondaryMenu.removeAllViews();
                        toolLayout.setVisibility(View.GONE);
                        if(scaleBottomView!=null){
                            scaleBottomView=null;
                        }
                        if(bgBottomView!=null){
                            bgBottomView.release();
                            bgBottomView=null;
                        }
                    }
                }
        );
        // Consumes clicks so they do not reach the views below the tool layout
        toolLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {}
                }
        );
        setTextface(R.id.text_crop_dire);
        setTextface(R.id.text_crop_bg);
        setTextface(R.id.text_crop_scale);


        trimVideoControlView= (TrimVideoControlView) findViewById(R.id.trim_video_control_view);
        seekView= (PicSeekView) findViewById(R.id.pic_seek_view);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        findViewById(R.id.btn_cut_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current window to VideoActivity; clearing isRelease makes onDestroy
                // leave the static project in place.
                Intent intent=new Intent(TrimVideoActivity.this,VideoActivity.class);
                intent.putExtra(START_TIME_KEY,videoTrimStart);
                intent.putExtra(END_TIME_KEY,videoTrimEnd);
                startActivity(intent);
                isRelease=false;
                finish();
            }
        });
        findViewById(R.id.btn_cut_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PowerManager pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
        // A full wake lock keeps the screen on while the editor is shown; onResume acquires it and
        // onPause releases it, so those two calls must stay paired.
        wakeLock=pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,"Screen Lock");

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state=newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only drag or fling scrolling moves the preview window, and only once the project
                // exists.
                if(state!= RecyclerView.SCROLL_STATE_IDLE&&videoProject!=null){

                    nowMove+=dx;


                    changePreviewFrame();

                }

                // The tick ruler follows the thumbnails by moving its left margin opposite to dx,
                // whatever the scroll state; scrolling 30 px to the right shifts it 30 px to the
                // left.
                RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) tickView.getLayoutParams();
                params.leftMargin-=dx;
                tickView.setLayoutParams(params);

            }
        });
        seekView.setSeekListener(new PlaySeekListener() {
            @Override
            public void onPlaySeek(long playTime) {
                // The seek time is relative to the window start, so both it and videoTrimStart are
                // turned into frames and added. With a 40 ms interval, a seek of 2000 and a start
                // of 10000 give 50 + 250 = frame 300.
                int time= (int) ((int) (playTime/videoPart.getPlaybackState().getFrameInterval())+videoTrimStart/videoPart.getPlaybackState().getFrameInterval());
                playView.setPreviewFrameNumber(time);
                pause();
            }

            @Override
            public void onDelButtonState(int state) {

            }



        });
        // Formats millisecond offsets as hours:minutes:seconds; the GMT zone keeps 90000 as
        // 00:01:30 instead of shifting it by the device's offset.
        formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Turns the strip scroll into a time window and a preview frame. part is the scrolled fraction
     * of one visible strip width. Multiplied by the part's frame count, it gives a frame index,
     * capped at the last frame, and that index times the frame interval becomes timeFrame, which
     * offsets both handle times. Example: with a 1000 px width, 250 px scrolled, 400 frames and a
     * 40 ms interval, the index is frame 100 and timeFrame is 4000, so handles at 0 and 30000 give
     * a window of 4000 to 34000.
     */
    private void changePreviewFrame(){

        // The adapter exists only after iniView, which runs once loading is done, so earlier
        // scrolls or handle moves are ignored.
        if(previewAdapter==null){
            return;
        }

        float part= (float) nowMove/previewAdapter.getShowPartWidth();

        float time=part*videoPart.getFrameLength();
        if(time>=videoPart.getFrameLength()){
            time=videoPart.getFrameLength()-1;
        }
        long timeFrame= Math.round(time*videoPart.getPlaybackState().getFrameInterval());

        videoTrimStart=timeFrame+trimStart;
        videoTrimEnd=timeFrame+trimEnd;

        // Adds the last moved handle, in frames, so the preview lands on that handle's frame
        // rather than on the strip offset.
        time+= (float) (trimTime/videoPart.getPlaybackState().getFrameInterval());
        nowFrameNumber= (int) (time);
        // Offset by the frames of the parts placed before the current one
        for(TrackItem item:videoProject.getTrackItems()){
            if(item==videoPart){
                break;
            }
            time+=item.getFrameLength();
        }

        // Shows the new frame, resets the play time and the seek bar to the start of the new
        // window, and gives the seek bar the window length as its total, then pauses so playback
        // does not carry on from the old position.
        playView.setPreviewFrameNumber((int)time);
        trimVideoControlView.setPlayTime(Math.round(0));
        seekView.setTotalTime(videoTrimEnd-videoTrimStart);
        seekView.setProgress(0);

        pause();
    }





    public void selectView(View v){
        v.setSelected(true);
    }
    /**
     * While playing, the button shows the stop image and its listener pauses; pause swaps both
     * back, so the button always offers the opposite of the current state.
     */
    public void play(){
        isPlay=true;

        if(playView!=null){
            playView.play();
        }
        if(playImage!=null){
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }

    /**
     * Uses playImage without a null check, so this relies on onCreate having found the view.
     */
    public void pause(){
        isPlay=false;

        if(playView!=null){
            playView.pause();
        }

        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

    }



    /**
     * Frees the player's GPU resources and the wake lock; onResume restores both, calling
     * refactorGPUResource on every resume after the first.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pause();
        playView.releaseGPUResource();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sizes the player to a square as wide as the screen on each resume, before loading or
        // restoring.
        playView.getLayoutParams().width=ScreenInfoUtil.getScreenWidth(this);
        playView.getLayoutParams().height=ScreenInfoUtil.getScreenWidth(this);
        playView.setLayoutParams(playView.getLayoutParams());

        // The first resume shows the progress dialog and starts the loader; work that the loader
        // posts to the handler closes the dialog.
        if(isCreate){
            isCreate=false;
            playView.setVisibility(View.VISIBLE);
            showProcessDialog();
            runLoad();
        }else {
            playView.refactorGPUResource();
        }
        wakeLock.acquire();
    }





    /**
     * Written by the loader thread and read on the UI thread. Because the field is static it
     * outlives this activity, and onDestroy clears it only while isRelease is still true.
     */
    public static VideoProject videoProject;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops and drops the player, then resets the crop panels' static selections, the
        // background position and scale index 1, so the next editor starts from those defaults.
        playView.stop();
        playView=null;
        CropPicBgBottomView.resetPos();
        CropPicScaleBottomView.selectedPos=1;
        // After the done button, the project is kept for VideoActivity and nothing below runs.
        if(!isRelease){
            return;
        }
        // The loader fills the project on its own thread, so the project is released only once
        // the loader is done with it.
        if(loader!=null){
            try {
                loader.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(videoProject==null){
            return;
        }
        // Several track items can share one PlaybackState, so each state is collected once and
        // released once.
        List<PlaybackState> lines = new ArrayList<>();
        for (TrackItem item : videoProject.getTrackItems()) {
            if (lines.indexOf(item.getPlaybackState()) < 0) {
                lines.add(item.getPlaybackState());
            }
        }
        for (PlaybackState ml : lines) {
            ml.release();
        }
        videoProject.getTrackItems().clear();
        // For each music track only the clip timing of its first segment is released; tracks with
        // no segments are skipped.
        if(videoProject.getAudioCount()>0){
            for (TimelineTrack track : videoProject.getMusicTracks()) {
                if (track.getSegments() != null && track.getSegments().size() > 0) {
                    track.getSegments().get(0).getClipTiming().release();
                }
            }
            videoProject.getMusicTracks().clear();
        }
        if(videoProject.getResources()!=null) {
            if (videoProject.getResources().size() > 0) {
                for (VideoResource res : videoProject.getResources()) {
                    res.release();
                }
            }
            videoProject.getMusicTracks().clear();
        }
        // Clearing the static reference means the next load starts from a new project.
        videoProject = null;


    }

    /**
     * Thread started by runLoad, kept so that onDestroy can wait for it before releasing the
     * project.
     */
    private Thread loader;

    private void runLoad(){

        // Decoding runs off the main thread. The handler was created with the activity, so the
        // posted work runs on the UI thread. With nothing to show, the progress dialog is closed
        // all the same.
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                dismissProcessDialog();
            }
        };
        loader = new Thread(){
            @Override
            public void run() {
                // Each run replaces the project. All loadVideo calls finish before prepare, and
                // the part count is checked only after prepare.
                videoProject = new VideoProject();


                if(selectPaths==null){
                    handler.post(dismiss);
                    return;
                }
                for(VideoInfo ms:selectPaths){



                    loadVideo(ms);



                }

                videoProject.prepare();

                if(videoProject==null){

                    return;
                }
                if(videoProject.getVideoPartCount()==0){
                    handler.post(dismiss);
                    return;
                }

                // initPlayer works on views, so it is posted to the UI thread; the dialog closes
                // 70 ms after initPlayer returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();

                            }
                        },70);
                    }
                });

            }
        };
        loader.start();

    }
    /**
     * Wraps one selected video in a PlaybackState, or the alternate variant when VideoInfo asks
     * for it, and appends a track item covering frames 0 to frameCount-2; a 300-frame file gives
     * frames 0 to 298. High quality is turned on when the screen is at least 1080 px wide.
     */
    private TrackItem loadVideo(VideoInfo ms){
        // Creates a project when none exists, so this method does not depend on runLoad having
        // made one first.
        if(videoProject==null){
            videoProject = new VideoProject();
        }

        PlaybackState ml ;
        if(ms.isAlternate()){
            ml = new AlternatePlaybackState();
        }else {
            ml = new PlaybackState();
        }

        ml.setHighQuality(ScreenInfoUtil.getScreenWidth(this)>=1080);
        ml.setPath(ms.getPath());

        // The path is set before getFrameCount is read, so the frame count comes from the file at
        // that path.
        TrackItem videoItem = new TrackItem(ml, 0,ml.getFrameCount()-2);
        if(videoProject!=null){
            videoProject.addVideoPart(videoItem);
        }


        return videoItem;
    }
    /**
     * Runs on the UI thread after loading. Under the project's lock it fills in a missing aspect
     * ratio, picks a background, attaches the project to the player and installs the play
     * listener. After that it sets the seek bar's total and builds the trim views.
     */
    private void initPlayer(){

        if(videoProject==null){
            return;
        }
        synchronized (videoProject){
            if(videoProject==null){
                finish();
                return;
            }
            if(playView==null){
                finish();
                return;
            }

            playView.setPlayedStartPause(true);

            if(videoProject.getVideoPartCount()==0){

                return;
            }

            // A ratio of zero or less counts as unset, and the first part's ratio is used in its
            // place.
            if(videoProject.getAspectRatio()<=0&&videoProject.getVideoPartCount()>0){
                videoProject.setAspectRatio(videoProject.getVideoPart(0).getPlaybackState().getAspectRatio());
            }
            BackgroundRes bm;
            // Low-end phones get a plain opaque black colour background; other phones get the
            // default background.
            if(RightVideoApplication.isLowPhone){
                ColorBackgroundRes rbm=new ColorBackgroundRes();
                rbm.setColor(0xff000000);
                bm=rbm;
            }else {
                bm=new DefaultBackgroundRes();
            }
            videoProject.setBackground(bm);



            playView.setVideoProject(videoProject);

            playView.setVideoPlayListener(new VideoPlayListener() {
                @Override
                public void playTime(long nowTime, String strTime) {

                    if(playView!=null){

                        // During normal playback the seek bar shows the offset from the window
                        // start; in preview mode it is left alone.
                        if(!playView.isPreview()&&seekView!=null){
                            long time= nowTime-videoTrimStart;
                            seekView.setProgress(time);

                        }
                        trimVideoControlView.setPlayTime(nowTime);

                        // Loop back to the trim start once the trim end is reached
                        if(nowTime>=videoTrimEnd){
                            playView.seekPlayTime(videoTrimStart);
                        }
                    }


                }

                @Override
                public void stop() {

                    if(playView!=null){
                        playView.seekPlayTime(videoTrimStart);
                    }


                }
            });

        }
        seekView.setTotalTime(Math.round(videoProject.getDuration()));
        iniView();
    }
    /**
     * Makes the preview area square, builds the thumbnail adapter for the first part, and sets up
     * the trim control over at most the first two minutes of the project.
     */
    private void iniView(){
        View top=findViewById(R.id.video_play_rl);
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) top.getLayoutParams();
        params.height= ScreenInfoUtil.getScreenWidth(this);
        top.setLayoutParams(params);

        videoPart = videoProject.getVideoPart(0);
        previewAdapter=new PreviewAdapter(this,videoPart,videoPart.getPlaybackState().getPath());
        tickView.setTotalTime(videoPart.getDuration());

        // Each thumbnail is a seventh of the screen width, so seven fill one screen. The count is
        // seven times one more than the whole minutes of the project: a 2.5-minute project gives
        // sum 3 and 21 thumbnails.
        int sum=1;
        double min= videoProject.getDuration()/(1000d*60d);
        int thumbWidth= Math.round(ScreenInfoUtil.getScreenWidth(this)/7f);
        previewAdapter.setThumbWidth(thumbWidth);
        sum+= (int) min;

        setThumbCount(7*sum);
        // The selectable range is limited to two minutes
        long time=videoProject.getDuration()<2*60*1000?videoProject.getDuration():2*60*1000;
        videoTrimEnd=time;
        trimEnd=time;

        trimVideoControlView.setViewWidth(ScreenInfoUtil.getScreenWidth(this));
        trimVideoControlView.setTotalTime(time);
        trimVideoControlView.setStartTime(0);
        trimVideoControlView.setEndTime(time);
        // The seconds label rounds down, so a window from 0 to 95500 shows 95 sec.
        long selectTime=(videoTrimEnd-videoTrimStart)/1000;
        timeText.setText(selectTime+" sec");
        trimVideoControlView.setListener(new TrimVideoControlView.TrimControlListener() {
            @Override
            public void onChangeStart(long currentTime) {


                // Each handle change stores the handle time, recomputes the window through
                // changePreviewFrame and refreshes the seconds label.
                trimStart=currentTime;
                trimTime=trimStart;
                changePreviewFrame();
                long selectTime=(videoTrimEnd-videoTrimStart)/1000;
                timeText.setText(selectTime+" sec");
            }

            @Override
            public void onChangeEnd(long currentTime) {
                trimEnd=currentTime;
                trimTime=trimEnd;
                changePreviewFrame();
                long selectTime=(videoTrimEnd-videoTrimStart)/1000;
                timeText.setText(selectTime+" sec");
            }
        });
    }
    private void setTextface(int id){
        TextView textView= (TextView) findViewById(id);
        textView.setTypeface(RightVideoApplication.TextFont);
    }


    // 设置缩略图数量
    public void setThumbCount(int thumbCount){
        // Setting the adapter fills the strip; iniTickView is posted so it runs in a later UI
        // task, after this call has returned.
        previewAdapter.setThumbCount(thumbCount);
        recyclerView.setAdapter(previewAdapter);
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniTickView();
            }
        });

    }
    /**
     * Sizes the tick ruler to one visible strip width plus the width its labels reach past it,
     * sets its left margin to nowMove and its tick spacing to one thumbnail width; onScrolled then
     * shifts it by each dx.
     */
    private void iniTickView(){
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) tickView.getLayoutParams();
        params.width=previewAdapter.getShowPartWidth()+tickView.getTextOutWidth();
        params.leftMargin=nowMove;


        tickView.setLayoutParams(params);
        tickView.setTickWidth( previewAdapter.getThumbWidth());
        tickView.setViewWidth(previewAdapter.getShowPartWidth());
    }
    /**
     * Each ratio button pauses, sets whether the original ratio is used, sets the ratio as width
     * over height and redraws. Original takes the first part's ratio; the others set 1, 0.8 (4:5)
     * and 16/9.
     */
    private void addScaleBottomView(){
        toolLayout.setVisibility(View.VISIBLE);
        secondaryMenu.removeAllViews();
        scaleBottomView=new CropPicScaleBottomView(RightVideoApplication.context);
        secondaryMenu.addView(scaleBottomView);
        scaleBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.btn_canvas_ori){
                    pause();
                    videoProject.setUseOriginalRatio(true);
                    videoProject.setAspectRatio(videoProject.getVideoPart(0).getPlaybackState().getAspectRatio());
                    playView.updateVideoShowScale();
                }else if(v.getId()==R.id.btn_canvas_11){
                    pause();
                    videoProject.setUseOriginalRatio(false);
                    videoProject.setAspectRatio(1);
                    playView.updateVideoShowScale();
                }else if(v.getId()==R.id.btn_canvas_45){
                    pause();
                    videoProject.setUseOriginalRatio(false);
                    videoProject.setAspectRatio(0.8f);
                    playView.updateVideoShowScale();
                }else if(v.getId()==R.id.btn_canvas_169){
                    pause();
                    videoProject.setUseOriginalRatio(false);
                    videoProject.setAspectRatio(16f/9f);
                    playView.updateVideoShowScale();
                }

            }
        });
    }
    private void addBgBottomView(){
        toolLayout.setVisibility(View.VISIBLE);
        secondaryMenu.removeAllViews();
        bgBottomView=new CropPicBgBottomView(RightVideoApplication.context);
        secondaryMenu.addView(bgBottomView);
        bgBottomView.setOnItemClickListener(new CropPicBgBottomView.OnItemClickListener() {
            @Override
            public void itemClick(mobi.alriro.lib.resource.BaseRes bm) {
                pause();
                float scale=videoProject.getAspectRatio();
                boolean differentScale=false;
                for(TrackItem videoItem:videoProject.getTrackItems()){
                    // differentScale becomes true as soon as any part's ratio differs from the
                    // project's. Only when every part matches is the project forced to 1:1.
                    if(scale!=videoItem.getPlaybackState().getAspectRatio()){
                        differentScale=true;
                        break;
                    }
                }
                if(!differentScale){
                    videoProject.setAspectRatio(1);
                }

                // The chosen item is cast to BackgroundRes, so the panel has to offer only
                // background resources.
                playView.changeBackground((BackgroundRes) bm);
            }
        });
    }
    /**
     * Flip and mirror toggle on the first part, and the rotation buttons turn it by 90 degrees.
     * With a single part on its original ratio, a turn also inverts the project ratio, so 16/9
     * becomes 9/16.
     */
    private void addDirectionBottomView(){
        toolLayout.setVisibility(View.VISIBLE);
        secondaryMenu.removeAllViews();
        directionBottomView=new CropVideoDirectionBottomView(RightVideoApplication.context);
        secondaryMenu.addView(directionBottomView);
        directionBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btn_direction_flip:
                        videoPart.setFlip(!videoPart.isFlip());
                        break;
                    case R.id.btn_direction_mirror:
                        videoPart.setMirror(!videoPart.isMirror());
                        break;
                    case R.id.btn_direction_left:
                        videoPart.setRotation(videoPart.getRotation()-90);
                        if(videoProject.getVideoPartCount()==1&& videoProject.isUseOriginalRatio()){
                            videoProject.setAspectRatio(1/ videoProject.getAspectRatio());
                        }
                        break;
                    case R.id.btn_direction_right:
                        videoPart.setRotation(videoPart.getRotation()+90);
                        if(videoProject.getVideoPartCount()==1&& videoProject.isUseOriginalRatio()){
                            videoProject.setAspectRatio(1/ videoProject.getAspectRatio());
                        }
                        break;
                }

                // The scale update is posted, so it runs after this click handler has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playView.updateVideoShowScale();
                    }
                });
            }
        });
    }

    public String trimedPath;
    private void cut(){
        showProcessDialog();
        String folderurl = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ PathNameUtil.toFolderName(mobi.alriro.ffplayerlib.player.PlayerContext.context.getPackageName());
        String outputurl = folderurl;
        outputurl = outputurl  +"/"+ "tmp";
        File folder = new File(outputurl);
        if(!folder.exists()){
            folder.mkdirs();
        }else {
            delAllFile(outputurl);
        }
        String path=selectPaths.get(0).getName();
        String type=path.substring(path.indexOf("."),path.length());
        trimedPath=outputurl  + "/tmp.mp4";

        new Thread(new Runnable() {
            @Override
            public void run() {

                String[] lines = {"ffmpeg","-i",videoPart.getPlaybackState().getPath(),"-vcodec","copy", "-acodec","copy",
                        "-ss", formatter.format(videoTrimStart),
                        "-to", formatter.format (videoTrimEnd) , trimedPath, "-y", "-ss", "time_off" };
                Log.i("MyData", "lines "+Arrays.toString(lines));
                FFmepgCmdLine.run(lines);
                Log.i("MyData", "end ....");

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessDialog();
                        Intent intent = new Intent(TrimVideoActivity.this, VideoActivity.class);
                        startActivity(intent);
                        finish();
                    }
                },100);




            }
        }).start();




    }
    /**
     * Deletes the plain files directly inside the given folder, leaving subfolders and their
     * contents. It returns false at once when the path does not exist or is not a folder.
     */
    public boolean delAllFile(String path) {

        File dir = new File(path);
        if(!dir.exists()){
            return false;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        boolean result = false;
        String[] tempList = dir.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Adds a separator only when the path lacks a trailing one, so "tmp" and "tmp/" both
            // build the same child paths.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }

        }
        return result;
    }
    /**
     * The done button sets this to false; onDestroy then skips releasing the static project.
     */
    private boolean isRelease =true;
}
