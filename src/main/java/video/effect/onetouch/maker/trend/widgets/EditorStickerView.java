/*
 * Timeline editor for one sticker: a strip of video thumbnails, a cursor at the play position, and
 * a bar marking the sticker's start and length across the project. setData supplies the sticker,
 * project and track, and must come before setProgress, touches or invalidate, since those read
 * videoProject, videoSticker and totalTime. Dragging near the cursor turns horizontal movement
 * into time and reports it through onPlaySeek, and outside setProgress calls are ignored during a
 * drag. Back, re-edit and seek actions go to one EditTouchStickerListener, and release restores
 * the sticker's border and alpha flags.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.ffplayerlib.core.TrackItem;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.widgets.adapters.PreviewAdapter;

public class EditorStickerView extends FrameLayout{
    private VideoSticker videoSticker;
    private RecyclerView recyclerView;
    private PreviewAdapter adapter;
    private long playTime;
    private double totalTime;
    private VideoProject videoProject;
    private TrackItem videoPart;
    private View cursor;
    private View showTimeView;
    private RectF cursorRect;
    private RectF cursorTouchRect;
    private EditTouchStickerListener listener;
    private Handler handler=new Handler();
    /**
     * Given in dp here and converted to px once in iniView, like cursorWidth and cursorHeight.
     */
    private int padding = 5;
    private int viewWidth;
    /**
     * True while the cursor is being dragged. It stops setProgress from moving the cursor.
     */
    boolean touchFlag = false;
    private float touchX;
    private int cursorWidth = 6,cursorHeight = 50;

    public EditorStickerView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_editor_touch_sticker,this,true);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoSticker != null && listener != null){
                    listener.cancelAddSticker(videoSticker);
                }
            }
        });
        recyclerView= (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        showTimeView=findViewById(R.id.show_sticker_time_view);

        cursor=findViewById(R.id.cursor);
        padding=ScreenInfoUtil.dip2px(getContext(), padding);
        cursorWidth=ScreenInfoUtil.dip2px(getContext(), cursorWidth);
        cursorHeight=ScreenInfoUtil.dip2px(getContext(), cursorHeight);
        cursorRect=new RectF();
        cursorTouchRect=new RectF();
        findViewById(R.id.touch_view).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    // Widens the hit area by 6 dp on each side. At density 2, a cursor centred at
                    // 100 px spans 94 to 106 and is hit anywhere from 82 to 118.
                    int t=ScreenInfoUtil.dip2px(getContext(), 6);
                    cursorTouchRect.set(cursorRect);
                    cursorTouchRect.left-=t;
                    cursorTouchRect.right+=t;
                    if(cursorTouchRect.contains(event.getX(), event.getY())){
                        touchFlag=true;
                        touchX=event.getX();
                    }else{
                        touchFlag=false;
                    }
                }else if(event.getAction()==MotionEvent.ACTION_MOVE){
                    touchFlag=true;
                    // Converts pixel movement into time. For example, 50 px on a 1000 px strip
                    // with totalTime 20000 adds 1000.
                    double addTime=(event.getX()- touchX)/viewWidth*totalTime;
                    // A move that would go below 0 or reach totalTime is dropped and touchX is not
                    // advanced, so the next move is measured from the last accepted point.
                    if(0<=playTime+addTime && playTime+addTime<totalTime){
                        // The compound assignment casts back to long, so the fractional part of
                        // each step is discarded.
                        playTime+=addTime;
                        touchX=event.getX();
                        if(listener!=null){
                            listener.onPlaySeek(playTime);
                        }
                    }
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    touchFlag=false;
                }
                updateCursor();
                // Returning touchFlag consumes events only while a cursor drag is active.
                return touchFlag;
            }
        });

        findViewById(R.id.btn_reedit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoSticker != null && listener != null){
                    listener.reTextEdit(videoSticker);
                }
            }
        });
    }

    public void showRedit(){
        findViewById(R.id.btn_reedit).setVisibility(VISIBLE);
    }

    public void hideRedit(){
        findViewById(R.id.btn_reedit).setVisibility(GONE);

    }

    public void setData(VideoSticker sticker, VideoProject videoProject, TrackItem videoPart, long playTime){
        this.videoProject=videoProject;
        this.videoPart=videoPart;
        this.videoSticker = sticker;
        sticker.setShowBorder(true);
        sticker.setShowAlphaAnim(false);
        this.playTime=playTime;

        if(videoPart != null) {
            adapter = new PreviewAdapter(getContext(), videoPart,videoPart.getPlaybackState().getPath());
            // Screen width minus both paddings is split into 11 thumbnails, matching
            // setThumbCount(11). For example, 1080 px with 10 px padding gives (1080-20)/11 = 96
            // px each.
            int itemWidth=(ScreenInfoUtil.getScreenWidth(getContext())-padding*2)/11;
            adapter.setThumbWidth(itemWidth);
            adapter.setThumbHeight(ScreenInfoUtil.dip2px(getContext(), 40));
            adapter.setThumbCount(11);
            recyclerView.setAdapter(adapter);
        }

        // Rounded to a whole value but kept as a double; updateStickerTime reads the unrounded
        // duration instead.
        totalTime= Math.round(videoProject.getDuration());
        // Deferred by 100 ms because updateCursor and updateStickerTime scale by
        // recyclerView.getWidth(), which is 0 before layout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCursor();
                invalidate();
            }
        },100);
    }

    public void setProgress(long pt){
        if(!touchFlag){
            playTime=pt;
            updateCursor();
        }
        // invalidate also repositions the sticker time bar, so the bar still updates during a drag
        // even though the cursor does not.
        invalidate();
    }

    public void updateStickerTime(){
        float width=recyclerView.getWidth();
        double totalTime=videoProject.getDuration();
        // Both values are fractions of the project. Start 5000 and duration 2000 in a 20000
        // project on a 1000 px strip give a leftMargin of 250 plus padding and a width of 100.
        double showOffset= videoSticker.getDuration()/ totalTime;
        double start= videoSticker.getStartTime()/ totalTime;
        int w= (int) Math.round(width*showOffset);
        int l= (int) Math.round(width*start)+padding;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) showTimeView.getLayoutParams();
        params.leftMargin=l;
        params.width=w;
        showTimeView.setLayoutParams(params);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        updateStickerTime();
    }

    public void release(){
        if(adapter != null){
            adapter.release();
        }
        // Undoes the border and alpha settings applied in setData once editing ends.
        if (videoSticker != null) {
            videoSticker.setShowBorder(false);
            videoSticker.setShowAlphaAnim(true);
            Log.i("MyData","videoSticker release");
        }
    }

    public void updateCursor() {
        viewWidth=recyclerView.getWidth();
        // playTime 5000 of 20000 on a 1000 px strip with 10 px padding centres the cursor at 260.
        // The left margin then subtracts half of cursorWidth.
        float startX = (float) (playTime/totalTime)*viewWidth+padding;
        cursorRect.set(startX-cursorWidth/2,0,startX+cursorWidth/2,cursorHeight);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursor.getLayoutParams();
        params.leftMargin= Math.round(cursorRect.left);
        cursor.setLayoutParams(params);
    }

    public void setListener(EditTouchStickerListener listener){
        this.listener=listener;
    }

    public interface EditTouchStickerListener{
        void reTextEdit(VideoSticker sticker);
        void onPlaySeek(long t);
        void cancelAddSticker(VideoSticker sticker);
    }

}
