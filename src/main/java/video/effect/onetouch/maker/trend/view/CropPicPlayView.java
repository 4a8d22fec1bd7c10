/*
 * Hosts a SizeView and a looping SlideshowPlayer for one VideoProject, and keeps the SizeView
 * showing the clip bitmap that matches the current playback time. setVideoProject must run first:
 * it builds and prepares the player and shows clip 0. The playback methods pass through to the
 * player and do nothing while no player exists. setVideoPlayListener wraps the caller's listener
 * and, on each time tick, swaps the shown bitmap when the clip index changes. isBlur is shared by
 * changeBackground, every bitmap swap and getResult, so the blur background is reapplied whenever
 * the picture changes.
 */
package video.effect.onetouch.maker.trend.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.player.SlideshowPlayer;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.player.PlayObserver;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import video.effect.onetouch.maker.trend.R;

public class CropPicPlayView  extends FrameLayout {

    private SizeView sizeView;
    private VideoProject videoProject;
    private SlideshowPlayer slideshowPlayer;
    /**
     * Index of the clip now shown. playTime compares against it so the bitmap is reloaded only
     * when the index changes, and updateBitmap resets it to 0.
     */
    private int curPicPos = 0;
    /**
     * Starts true, so the blur background is the default until changeBackground receives a
     * non-blur resource.
     */
    private boolean isBlur = true;

    public CropPicPlayView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public CropPicPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_crop_pic_play, this, true);
        sizeView = (SizeView) findViewById(R.id.size_view);
    }

    /**
     * The player is built before the first bitmap is set. The project needs at least one clip,
     * because clip 0 is read right away.
     */
    public void setVideoProject(VideoProject videoProject) {

        this.videoProject = videoProject;
        createPlayer();
        sizeView.setImageBitmap(this.videoProject.getClip(0).getBitmap(),true);

    }

    /**
     * The observer list passed in is empty. Loop play is on, so playback restarts at the end. Each
     * call builds a new player and replaces the field.
     */
    public void createPlayer() {

        List<PlayObserver> playVideos = new ArrayList<>();


        slideshowPlayer = new SlideshowPlayer(videoProject, playVideos);
        slideshowPlayer.setLoopPlay(true);
        slideshowPlayer.prepare();
    }

    public void play() {
        if (slideshowPlayer != null) {
            slideshowPlayer.play();
        }
    }

    public void stop() {
        if (slideshowPlayer != null) {
            slideshowPlayer.stop();
        }
    }

    public void pause(){
        if (slideshowPlayer != null) {
            slideshowPlayer.pause();
        }

    }

    /**
     * Only seeks to progress 0. It does not start playback.
     */
    public  void playBack(){
        setPlayProgress(0);
    }

    /**
     * The player is used here without a null check, so setVideoProject must have been called
     * first. Every callback is forwarded to the caller unchanged, and playTime also updates the
     * picture.
     */
    public void setVideoPlayListener(final VideoPlayListener playListener) {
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
            public void playTime(long time, String sTime) {
                playListener.playTime(time, sTime);
                // For example, when time passes from the first clip into the second, pos becomes 1
                // while curPicPos is 0, so the bitmap is swapped once. Later ticks within the
                // second clip skip the swap.
                int pos = videoProject.getImageIndex(time);
                if (curPicPos != pos) {
                    curPicPos = pos;
                    sizeView.setImageBitmap(videoProject.getClip(curPicPos).getBitmap(),false);
                    // The blur background is rebuilt after every swap while blur is active, so it
                    // follows the new picture.
                    if (isBlur){
                        sizeView.setBlurBgGPUImage();
                    }
                }

            }

            @Override
            public void playTimeInPart(int part, double time) {
                playListener.playTimeInPart(part,time);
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
     * Returns false when no player has been created.
     */
    public boolean isPreview() {
        if (slideshowPlayer != null) {
            return slideshowPlayer.isPreview();
        }
        return false;
    }

    public void setPlayProgress(int progress) {
        if (slideshowPlayer != null) {
            slideshowPlayer.setPlayProgress(progress);
        }
    }

    public void setPreviewFrameNumber(int frameNumber) {
        if (slideshowPlayer != null) {
            slideshowPlayer.setPreviewFrameNumber(frameNumber);
        }
    }

    public void setViewScale(float vs){
        sizeView.setBgScale(vs);

    }
    /**
     * Only a BlurBackgroundRes turns blur on. Any other resource turns it off and is handed to the
     * SizeView, so later bitmap swaps stop regenerating the blur.
     */
    public void changeBackground(BackgroundRes bgRes){
        if(bgRes instanceof BlurBackgroundRes) {
            isBlur = true;
            sizeView.setBlurBgGPUImage();

        }else{
            isBlur = false;
            sizeView.changeBackground(bgRes);
        }
    }
    /**
     * Passes the current blur mode so the result matches the background the user chose.
     */
    public Bitmap getResult(Bitmap bm){
        return sizeView.getResult(bm,isBlur);
    }

    /**
     * Returns the display to clip 0. updateCurBitmap instead reloads the current clip, and both
     * reapply blur when it is active.
     */
    public void updateBitmap(){
        curPicPos = 0;
        sizeView.setImageBitmap(videoProject.getClip(curPicPos).getBitmap(),false);
        if (isBlur){
            sizeView.setBlurBgGPUImage();
        }
    }
    public void updateCurBitmap(){
        sizeView.setImageBitmap(videoProject.getClip(curPicPos).getBitmap(),false);
        if (isBlur){
            sizeView.setBlurBgGPUImage();
        }
    }

    /**
     * Releases only the SizeView. The player is not stopped here.
     */
    public void release(){
        sizeView.release();
    }
}
