/*
 * Builds a strip of thumbnails for one video track item on a worker thread, stores it in
 * BitmapCache under a key made from the track item, and then tells the listener. The number of
 * thumbnails grows with the track's frame length. Each one is a frame seeked and grabbed, scaled
 * to cover its slot, rotated and clipped into place. The UI sizes the strip from getWidth and
 * getHeight and reads the image through getThumbBitmap. update redraws after the track changes,
 * and release removes the cached strip.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.TrackItem;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.cache.BitmapCache;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 显示视频片段的缩略图(并从子线程更新)
 */

public class PartShowHandler {

    private Context context;
    /**
     * Set from frame length: under 1000 gives 3, under 2000 gives 4, under 4000 gives 6, and
     * anything longer gives 8.
     */
    private int thumbCount;
    /**
     * These start as dp sizes for the displayed cell, and the constructor then replaces them with
     * the pixel size of each drawn thumbnail, 80% of the displayed size.
     */
    private int thumbWidth = 40;
    private int thumbHeight = 50;

    private int showWidth;
    private int showHeight;

    private TrackItem videoPart;
    private ExecutorService executorService;
    private PartShowHandler.LoadListener loadListener;

    private String iconFileName;

    public PartShowHandler(Context context,TrackItem videoPart,ExecutorService executorService,
                           PartShowHandler.LoadListener loadListener) {
        this.context = context;
        this.videoPart = videoPart;
        this.executorService = executorService;

        // The key is "icons" plus the track item's toString plus "jpg", so two handlers for the
        // same track item share one cache entry.
        iconFileName = "icons" + this.toString() + "jpg";

        if(videoPart.getFrameLength() <1000){
            thumbCount = 3;
        }else if(videoPart.getFrameLength() <2000){
            thumbCount = 4;
        }else if(videoPart.getFrameLength() <4000){
            thumbCount = 6;
        }else {
            thumbCount = 8;
        }

        showWidth = ScreenInfoUtil.dip2px(context, thumbWidth);
        showHeight = ScreenInfoUtil.dip2px(context, thumbHeight);

        // 调整实际图片大小
        thumbWidth = Math.round(showWidth* 0.8f);
        thumbHeight = Math.round(showHeight * 0.8f);
        // The strip is drawn only when the executor exists and is not shut down; otherwise nothing
        // is stored and the listener is never called.
        this.loadListener = loadListener;
        // 加载图片
        if(executorService != null && !executorService.isShutdown())
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    drawPart();
                }
            });
    }

    /**
     * Recomputes the thumbnail count after the track's length changes. getWidth reflects the new
     * count at once, while the new bitmap replaces the cached one only when the background draw
     * finishes.
     */
    public void update(){
        if(videoPart.getFrameLength() <1000){
            thumbCount = 3;
        }else if(videoPart.getFrameLength() <2000){
            thumbCount = 4;
        }else if(videoPart.getFrameLength() <4000){
            thumbCount = 6;
        }else {
            thumbCount = 8;
        }
        if(executorService != null && !executorService.isShutdown())
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    drawPart();
                }
            });
    }

    private void drawPart(){

        // 最终结果图，各个缩略图平铺的位图
        Bitmap resultThumbBitmap = Bitmap.createBitmap(thumbWidth * thumbCount, thumbHeight, Bitmap.Config.RGB_565);

        // When there is no grabber or no usable video size, the method returns before touching the
        // cache, so the old strip, if any, stays and the listener is not called.
        VideoGrabber grabber = videoPart.getPlaybackState().getVideoGrabber();
        if (grabber == null) return;

        int videoWidth = grabber.getVideoWidth();
        int videoHeight = grabber.getVideoHeight();
        if(videoWidth<=0||videoHeight<=0)return;
        // Two bytes per pixel matches the RGB_565 bitmap below, so copyPixelsFromBuffer fills the
        // frame exactly.
        byte[] dataArr = new byte[videoHeight * videoWidth * 2]; // 传入数据数组
        // 单个缩略图，会在上面绘制，然后绘制到结果图中
        Bitmap extractedFrameBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);

        // Sample spacing uses integer division. A frame length of 3000 with 6 thumbnails gives a
        // step of 500, so frames start, start+500, up to start+2500 are grabbed.
        int everyStep = videoPart.getFrameLength() / thumbCount;
        Canvas canvas = new Canvas(resultThumbBitmap);

        // s is the thumbnail's aspect ratio. Comparing it with the frame's picks the scale that
        // makes the frame cover the slot, and the clip below crops the excess. For an unrotated
        // 1920x1080 frame and an 80x100 slot, 0.8 < 1.78, so scale = 100/1080 ≈ 0.093 and the
        // scaled width is about 178.
        float s = (float)thumbWidth/ (float)thumbHeight;
        float bmpW = extractedFrameBitmap.getWidth();
        float bmpH = extractedFrameBitmap.getHeight();


        int mVideoRotation = grabber.getRotation();
        // For 90 and 270 degree rotations the displayed frame's width and height swap, so bmpW and
        // bmpH describe the frame as it will appear.
        if(mVideoRotation == 90 || mVideoRotation ==270){
            bmpW = extractedFrameBitmap.getHeight();
            bmpH = extractedFrameBitmap.getWidth();
        }
        float scale;
        if(s>(bmpW/bmpH)){
            if(mVideoRotation == 90 || mVideoRotation ==270)
                scale = thumbHeight/bmpW;
            else
                scale = thumbWidth/bmpW;
        }else {
            scale = thumbHeight/bmpH;

        }
        for (int j =0;j<thumbCount;j++) {

            grabber.seekToFrame(videoPart.getStartFrameIndex() + everyStep * j);
            grabber.grabFrame(dataArr);
            extractedFrameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(dataArr)); // 转为bitmap
            // 保存各个位置的缩略图
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Rotation turns about the first slot's center before the translation moves the frame
            // into slot j. dx and dy center it, so a 178px-wide frame in an 80px slot gets dx ≈
            // -49.
            matrix.postRotate(mVideoRotation, thumbWidth/2, thumbHeight/2);
            float dx = (thumbWidth-bmpW*scale)/2;
            float dy =(thumbHeight-bmpH*scale)/2;
            matrix.postTranslate(dx+(thumbWidth*j), dy);

            //gen rect 剪切出来放到画布上
            int sc = canvas.save();
            canvas.clipRect(thumbWidth*j, 0, thumbWidth*(j+1), thumbHeight );
            canvas.drawBitmap(extractedFrameBitmap, matrix, null);
            canvas.restoreToCount(sc);
        }


        // Leaves the grabber at frame 0 rather than at the last sampled frame.
        grabber.seekToFrame(0);
        // 转成圆角矩形
        int round = ScreenInfoUtil.dip2px(context, 2);
        if (!resultThumbBitmap.isRecycled()) {
            // getRoundedBitmap may hand back the same bitmap or a new one; the source is recycled
            // only when a different bitmap came back.
            Bitmap resultbmp = BitmapUtil.getRoundedBitmap(resultThumbBitmap, round);
            if (resultThumbBitmap != resultbmp) {
                resultThumbBitmap.recycle();
            }
            resultThumbBitmap = resultbmp;
        }
        if (!extractedFrameBitmap.isRecycled()) {
            extractedFrameBitmap.recycle();
        }
        // 保存结果图片
        BitmapCache.putBitmap(iconFileName, resultThumbBitmap);
        if (loadListener != null) {
            loadListener.loadedFinish();
        }
    }


    // 显示宽度，另加6dp
    public int getWidth(){
        // At a density of 2, showWidth is 80px, so six thumbnails give 480 + 12 = 492px.
        return showWidth * thumbCount + ScreenInfoUtil.dip2px(context,6);
    }

    public int getContentWidth(){
        return showWidth * thumbCount;
    }

    public int getHeight(){
        return showHeight;
    }

    public Bitmap getThumbBitmap(){
        // Reads whatever the cache holds under this handler's key; the background draw fills that
        // entry asynchronously.
        return BitmapCache.getBitmap(iconFileName);
    }

    public double getLengthInTime(){
        return videoPart.getDuration();
    }

    public int getFrameLength() {
        return videoPart.getFrameLength();
    }

    public TrackItem getVideoPart() {
        return videoPart;
    }

    public void release(){
        BitmapCache.removeBitmap(iconFileName);
    }

    @Override
    public String toString() {
        // This value feeds the cache key, so handlers without a track item all share the default
        // key.
        if(videoPart!=null)
            return videoPart.toString();
        else
            return "part_show_handler_def"; // 默认
    }

    /**
     * 加载监听
     */
    public interface LoadListener {
        void loadedFinish();
    }
}
