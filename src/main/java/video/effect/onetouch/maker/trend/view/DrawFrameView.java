/*
 * Draws time-bounded frame overlays from a VideoProject's timeline over the video. setVideoProject
 * takes the project's part list. playTime stores the playback time and triggers a redraw, and
 * onDraw draws each FramePart whose time window contains that time. createFramePart picks a
 * FramePart subclass from substrings of the resource's frame path, sizes it with the phone width
 * and this view's current size, and registers it in the project.
 */
package video.effect.onetouch.maker.trend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.TimelinePart;
import mobi.alriro.ffplayerlib.frame.DropGifFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.GifFramePart;
import mobi.alriro.ffplayerlib.frame.HatFramePart;
import mobi.alriro.ffplayerlib.frame.LightFramePart;
import mobi.alriro.ffplayerlib.frame.LoveFramePart;
import mobi.alriro.ffplayerlib.frame.MOMFramePart;
import mobi.alriro.ffplayerlib.frame.MonochGifFramePart;
import mobi.alriro.ffplayerlib.frame.RabbitFramePart;
import mobi.alriro.ffplayerlib.frame.RainFramePart;
import mobi.alriro.ffplayerlib.frame.StarFramePart;

import video.effect.onetouch.maker.trend.application.RightVideoApplication;
import video.effect.onetouch.maker.trend.resources.GifFrameRes;

public class DrawFrameView extends View {
    private VideoProject videoProject;
    /**
     * Playback position set by playTime. onDraw uses it both to choose which parts to draw and to
     * draw them.
     */
    private long nowTime;
    /**
     * Starts empty, so a draw before setVideoProject paints nothing.
     */
    private List<TimelinePart> framePartList;
    public DrawFrameView(Context context) {
        super(context);
        iniView();
    }

    public DrawFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }


    private void iniView(){
        framePartList = new ArrayList<>();
    }

    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
        framePartList = videoProject.getParts();
    }



    @Override
    protected void onDraw(Canvas canvas) {

        for(TimelinePart fp:framePartList){
            // Timeline parts that are not FrameParts are skipped. contains limits drawing to the
            // part's own time window.
            if (fp instanceof FramePart && fp.contains(nowTime)){
                ((FramePart) fp).draw(canvas,nowTime);
            }
        }
    }

    public void release() {

    }

    /**
     * Each time tick forces a redraw at the new position.
     */
    public void playTime(long nowTime) {
        this.nowTime = nowTime;
        invalidate();
    }

    /**
     * The branch order matters: specific names are tested before the general ".webp" fallback. For
     * example, a path ending in "15.webp" becomes a LoveFramePart and never a GifFramePart, and
     * "12.webp" and "13.webp" both become DropGifFrameParts. getWidth and getHeight are read at
     * call time, so the view should already be laid out, or the part gets a size of 0.
     */
    public FramePart createFramePart(GifFrameRes gifFrameRes,long startTime,long endTime){
        FramePart framePart = null;
        if(gifFrameRes.getFramePath().contains("15.webp")) {
            framePart =  new LoveFramePart(RightVideoApplication.PhoneWidth(), getContext(), gifFrameRes.getFramePath(), startTime, endTime,getWidth(),getHeight());
        }else if (gifFrameRes.getFramePath().contains("11.webp")){
            framePart = new MonochGifFramePart(RightVideoApplication.PhoneWidth(), getContext(), gifFrameRes.getFramePath(), startTime, endTime,getWidth(),getHeight());
        }else if (gifFrameRes.getFramePath().contains("12.webp") || gifFrameRes.getFramePath().contains("13.webp")){
            framePart = new DropGifFramePart(RightVideoApplication.PhoneWidth(), getContext(), gifFrameRes.getFramePath(), startTime, endTime,getWidth(),getHeight());
        }else if (gifFrameRes.getFramePath().contains("rain")){
            // The rain, star, light and hat parts are built without the path or a Context. Only
            // the name match selects them.
            framePart = new RainFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime,getWidth(),getHeight());
        }else if (gifFrameRes.getFramePath().contains("star")){
            framePart = new StarFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime,getWidth(),getHeight());
        }else if (gifFrameRes.getFramePath().contains("light")){
            framePart = new LightFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime,getWidth(),getHeight());
        }else if (gifFrameRes.getFramePath().contains("hat")){
            framePart = new HatFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime,getWidth(),getHeight());
        }else if (gifFrameRes.getFramePath().contains("rabbit")){
            framePart = new RabbitFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime,getWidth(),getHeight(),gifFrameRes.getFramePath());
        }else if (gifFrameRes.getFramePath().contains("mom")){
            framePart = new MOMFramePart(RightVideoApplication.PhoneWidth(),getContext(), startTime, endTime,getWidth(),getHeight());
        }
        else if (gifFrameRes.getFramePath().contains(".webp")) {
            framePart = new GifFramePart(RightVideoApplication.PhoneWidth(), getContext(), gifFrameRes.getFramePath(), startTime, endTime,getWidth(),getHeight());
        }
        // The new part is added to the project as well as returned, so videoProject must be set
        // before this is called.
        videoProject.addPart(framePart);
        return framePart;
    }

}
