/*
 * Hosts a slideshow preview: a GPU image view shows the current picture while three overlay views
 * draw stickers, frames and touch animations, all sized to one fitted box. setVideoProject builds
 * a SlideshowPlayer over the project. The listener installed by setVideoPlayListener receives each
 * playback time, passes it to the overlays and the filter-part handler, and swaps the displayed
 * picture when the image index changes. The next picture is kept ready in the shared
 * PicBitmapPool, so ordinary forward steps and the wrap from last to first reuse it.
 * setVideoProject must run before setVideoPlayListener and the filter-part methods, since it
 * creates the player and the handler they use.
 */
package video.effect.onetouch.maker.trend.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.FilterPartHandler;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.PlayObserver;
import mobi.alriro.ffplayerlib.player.SlideshowPlayer;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.filter.gpu.FilterFactory;
import mobi.alriro.lib.filter.gpu.FilterType;
import mobi.alriro.lib.filter.gpu.base.ImageFilter;
import mobi.alriro.lib.filter.gpu.core.ImageRenderer;
import mobi.alriro.lib.filter.gpu.normal.NoFilter;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.GifFrameRes;
import video.effect.onetouch.maker.trend.utils.PicBitmapPool;

public class PicPlayView extends FrameLayout {
    private PicGPUImageView gpuImageView;
    private SlideshowPlayer slideshowPlayer;
    private Handler handler = new Handler();
    private DrawFrameView drawFrameView;
    private TouchAnimView touchAnimView;
    private TouchStickerView touchStickerView;
    private FilterPartHandler filterHandler;

    /**
     * Pixel size of the fitted display box set by initLayout; both stay 0 until it runs, and they
     * are what getShowWidth and getShowHeight return.
     */
    private float bgWidth,bgHeight;

    /**
     * Handed to the player only when createPlayer builds it, so a change made afterwards affects
     * the next project, not the current player.
     */
    private boolean isPlayedStartPause;

    private VideoProject videoProject;

    private PicBitmapPool picBitmapPool;

    private TouchListener touchListener;

    /**
     * Index of the clip now shown; playTime compares it with each new image index to decide
     * whether to swap the picture, and each new project resets it to 0.
     */
    private int curPicPos = 0;

    public PicPlayView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public PicPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.view_pic_play, this, true);
        gpuImageView = findViewById(R.id.gpu_image_view);
        touchStickerView = findViewById(R.id.draw_sticker_view);
        drawFrameView = findViewById(R.id.draw_frame_view);
        touchAnimView = findViewById(R.id.touch_sticker_view);

        touchAnimView.setListener(new TouchAnimView.TouchAnimListener() {
            // A touch toggles playback: a playing slideshow is paused and false is returned, a
            // paused one is started and true is returned, and the outside listener is told first
            // in each case.
            @Override
            public boolean onStart() {
                if(slideshowPlayer.isPlaying()){
                    if(touchListener != null){
                        touchListener.onPause();
                    }
                    pause();
                    return false;
                }else{
                    if(touchListener != null){
                        touchListener.onPlay();
                    }
                    play();
                    return true;
                }
            }

            // Ending a touch pauses whatever the current state, and reports it to the outside
            // listener as a pause.
            @Override
            public void onStop() {
                if(touchListener != null){
                    touchListener.onPause();
                }
                pause();
                Log.i("MyData", " on Stop ");
            }
        });
        picBitmapPool = PicBitmapPool.getSingleton();
    }


    /**
     * Order matters here: videoProject must be stored before createPlayer because initLayout reads
     * its ratio, and the filter handler gets bgHeight only after createPlayer has computed it. A
     * listener attached earlier with setVideoPlayListener stays on the old player, so it has to be
     * set again afterwards.
     */
    public void setVideoProject(VideoProject videoProject){
        this.videoProject = videoProject;
        curPicPos = 0;
        touchStickerView.setVideoProject(videoProject);
        createPlayer();
        drawFrameView.setVideoProject(videoProject);

        filterHandler = new FilterPartHandler(videoProject,getContext());
        filterHandler.setFilterListener(filter -> setVideoFilter(filter));
        if(filterHandler != null) {
            filterHandler.setViewHeight(bgHeight);
        }

        gpuImageView.mGPUImage.setScaleType(ImageRenderer.ScaleType.CENTER_INSIDE);
        // After 100 ms clip 0 is shown and, when there is more than one part, clip 1 goes into the
        // pool, which is what the forward-step branch in playTime expects to find there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gpuImageView.setImage(PicPlayView.this.videoProject.getClip(0).getBitmap());
                if(videoProject.getPartCount() > 1){
                    picBitmapPool.setBitmap(PicPlayView.this.videoProject.getClip(1).getBitmap());
                }
            }
        },100);

        touchAnimView.setAnimParts(videoProject.getTouchAnimParts());
    }

    public void createPlayer() {
        List<PlayObserver> playerList = new ArrayList<>();
        playerList.add(gpuImageView);
        slideshowPlayer = new SlideshowPlayer(videoProject,playerList);

        slideshowPlayer.setPlayedStartPause(isPlayedStartPause);
        slideshowPlayer.setLoopPlay(true);

        slideshowPlayer.prepare();

        initLayout();
    }

    /**
     * Fits the project's aspect ratio into this view: a portrait ratio takes the full height, a
     * landscape one the full width, and a ratio of exactly 1 uses the whole view. For a 1080x1920
     * view, ratio 0.5 gives 960x1920 and ratio 2 gives 1080x540. It reads getWidth and getHeight,
     * so before layout the sizes come out as 0.
     */
    public void initLayout() {
        if(videoProject == null){
            return;
        }
        float vpRatio = videoProject.getAspectRatio();
        if(1 > vpRatio){
            bgHeight = getHeight();
            bgWidth = getHeight() * vpRatio;
        }else if(1 < vpRatio){
            bgWidth = getWidth();
            bgHeight = getWidth() / vpRatio;
        }else{
            bgWidth = getWidth();
            bgHeight = getHeight();
        }

        // One LayoutParams object, cast to the RelativeLayout type, is shared by all four child
        // views, so they always carry the same size and position rules.
        RelativeLayout.LayoutParams stickerViewLayoutParams = (RelativeLayout.LayoutParams) touchStickerView.getLayoutParams();
        stickerViewLayoutParams.width = Math.round(bgWidth);
        stickerViewLayoutParams.height = Math.round(bgHeight);
        touchStickerView.setLayoutParams(stickerViewLayoutParams);
        drawFrameView.setLayoutParams(stickerViewLayoutParams);
        touchAnimView.setLayoutParams(stickerViewLayoutParams);
        gpuImageView.setLayoutParams(stickerViewLayoutParams);
    }

    public void play(){
        if(slideshowPlayer != null){

            slideshowPlayer.play();
        }
    }

    public void stop(){
        if(slideshowPlayer != null){
            slideshowPlayer.stop();
        }
    }

    public void pause(){
        if(slideshowPlayer != null){
            slideshowPlayer.pause();
        }
    }

    /**
     * Rewinds by seeking the player to progress 0.
     */
    public void playBack(){
        setPlayProgress(0);
    }

    /**
     * Wraps the given listener so that, besides forwarding every callback, the time callback also
     * drives the overlays and picture changes; it needs slideshowPlayer, so setVideoProject must
     * come first.
     */
    public void setVideoPlayListener(VideoPlayListener playListener){
        slideshowPlayer.setPlayListener(new VideoPlayListener() {
            @Override
            public void start() {
                playListener.start();
            }

            @Override
            public void stop() {
                playListener.stop();
            }

            @Override
            public void playProgress(int progress) {
                playListener.playProgress(progress);
            }

            @Override
            public void playTime(long playTimeUs, String totalTimeText) {
                playListener.playTime(playTimeUs,totalTimeText);
                touchStickerView.playTime(playTimeUs);
                drawFrameView.playTime(playTimeUs);
                touchAnimView.setPlayNowTime(playTimeUs);
                filterHandler.playTime(playTimeUs);
                // Example with three parts: stepping from 0 to 1 or from 1 to 2 takes the pooled
                // bitmap, wrapping from 2 to 0 takes it too, while a seek from 0 to 2 loads clip 2
                // directly from the project.
                int pos = videoProject.getImageIndex(playTimeUs);
                if(curPicPos != pos){
                    if(pos == curPicPos + 1){ // 单向前进就只取下一个
                        curPicPos = pos;
                        gpuImageView.mGPUImage.clearImage();
                        gpuImageView.setImage(picBitmapPool.getBitmap());
                    }else if(pos == 0 && curPicPos == videoProject.getPartCount() - 1){ // 形成闭环的最后一个到第一个
                        curPicPos = pos;
                        gpuImageView.mGPUImage.clearImage();
                        gpuImageView.setImage(picBitmapPool.getBitmap());
                    }else{ // 其他所有情况都要主动去取
                        curPicPos = pos;
                        gpuImageView.mGPUImage.clearImage();
                        gpuImageView.setImage(videoProject.getClip(pos).getBitmap());
                    }

                    // Whichever branch ran, the pool is refilled with the clip after pos, wrapping
                    // to clip 0 after the last, so the next forward step finds it ready.
                    if(pos != videoProject.getPartCount() - 1){
                        picBitmapPool.setBitmap(videoProject.getClip(pos+1).getBitmap());
                    }else{
                        picBitmapPool.setBitmap(videoProject.getClip(0).getBitmap());
                    }
                }
            }

            @Override
            public void playTimeInPart(int curPart, double curTime) {
                playListener.playTimeInPart(curPart,curTime);
            }

            @Override
            public void pause() {
                playListener.pause();
            }

            @Override
            public void resumePlay() {
                playListener.resumePlay();
            }
        });
    }

    /**
     * Returns 0 when no player exists yet.
     */
    public int getNowPartFrameNumber(){
        if(slideshowPlayer != null){
            return slideshowPlayer.getNowPartFrameNumber();
        }else{
            return 0;
        }
    }

    /**
     * Also invalidates the three overlay views, so one call redraws every layer above the GPU
     * image.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        touchStickerView.invalidate();
        drawFrameView.invalidate();
        touchAnimView.invalidate();
    }

    public boolean isPreview(){
        if(slideshowPlayer != null){
            return slideshowPlayer.isPreview();
        }
        return false;
    }

    /**
     * The factory may return null for a type; NoFilter is then used, so the image view always gets
     * some filter.
     */
    public void setVideoFilter(FilterType filterType){
        ImageFilter filter = FilterFactory.createFilter(getContext(), filterType);
        if (filter == null) {
            gpuImageView.setFilter(new NoFilter());
        } else {
            gpuImageView.setFilter(filter);
        }
    }

    public void addVideoSticker(VideoSticker videoSticker){
        touchStickerView.addVideoSticker(videoSticker);
    }

    public void delVideoSticker(VideoSticker videoSticker){
        touchStickerView.delVideoSticker(videoSticker);
    }

    /**
     * Applies an already built filter as is, without the null replacement done by the FilterType
     * overload.
     */
    public void setVideoFilter(ImageFilter filter){
        gpuImageView.setFilter(filter);
    }

    public void setPlayProgress(int playProgress){
        if(slideshowPlayer != null) {
            slideshowPlayer.setPlayProgress(playProgress);
        }
    }

    public void setPlayFrameNumber(int playFrameNumber){
        if(slideshowPlayer != null) {
            slideshowPlayer.setPlayFrameNumber(playFrameNumber);
        }
    }

    public void seekPlayTime(long playTimeUs) {
        if(slideshowPlayer != null){
            slideshowPlayer.seekPlayTime(playTimeUs);
        }
    }

    public void setTouchAnim(Class selectAnimClass){
        touchAnimView.setSelectAnimClass(selectAnimClass);
    }

    public void setStickerListener(TouchStickerView.TouchStickerListener listener){
        touchStickerView.setListener(listener);
    }

    public void setTouchAnimListener(TouchListener listener){
        this.touchListener = listener;
    }

    public void setLockLocationState(boolean lockLocationState){
        touchStickerView.setLockLocationState(lockLocationState);
    }

    /**
     * Only stored; it reaches a player on the next createPlayer.
     */
    public void setPlayedStartPause(boolean playedStartPause){
        isPlayedStartPause = playedStartPause;
    }

    public void setPreviewFrameNumber(int frameNumber){
        if(slideshowPlayer != null) {
            slideshowPlayer.setPreviewFrameNumber(frameNumber);
        }
    }

    /**
     * These filter-part methods use the handler created in setVideoProject and need that call
     * first.
     */
    public void createFilterPart(FilterType filterType, long startTime, long endTime){
        filterHandler.createFilterPart(filterType, startTime, endTime);
    }

    public FilterPart changeFilterPart(FilterPart videoFilterPart){
        return filterHandler.changeFilterPart(videoFilterPart);
    }

    public FramePart createFramePart(GifFrameRes frameRes, long startTime, long endTime) {
        return drawFrameView.createFramePart(frameRes,startTime,endTime);
    }

    public FilterPart getNowFilterPart() {
        return filterHandler.getNowFilterPart();
    }

    /**
     * Values from the last initLayout, 0 before it.
     */
    public float getShowWidth() {
        return bgWidth;
    }
    public float getShowHeight() {
        return bgHeight;
    }

    /**
     * Receives the play and pause notices raised by touches on the animation view.
     */
    public interface TouchListener{
        void onPlay();
        void onPause();
    }

    public AbsTouchAnimPart startFrameAnim(Class selectAnimClass){
        return touchAnimView.startFrameAnim(selectAnimClass);
    }

    public void stopFrameAnim(){
        touchAnimView.stopFrameAnim();
    }

    /**
     * Skipped without effect when no project has been set.
     */
    public void setFilterPartHandlerType(FilterType type){
        if(filterHandler != null){
            filterHandler.setHandlerType(type);
        }
    }

    public void setStickerLockTouch(boolean isTouch){
        touchStickerView.setLockTouch(isTouch);
    }

    public void setPreviewAnimText(AnimTextSticker animTextSticker){
        if(touchStickerView != null){
            touchStickerView.setPreviewAnimText(animTextSticker);
        }
    }

    public void playAnimText(long time){
        if(touchStickerView != null){
            touchStickerView.playAnimText(time);
        }
    }
}
