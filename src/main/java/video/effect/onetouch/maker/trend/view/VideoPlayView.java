/*
 * Drives playback with one Handler loop on the thread that built the view. playRunnable advances
 * the play time by one frame interval and calls showTime, which decodes and composes the picture.
 * showTime then gives the same time to the sticker, frame, touch-animation and filter layers and
 * to the listener. Seeks and previews also go through showTime, so every layer shares playTime.
 * Decoder state (grabber, nextFrame, frameBitmap) is kept between calls so consecutive frames are
 * read without seeking; releaseGPUResource drops it and refactorGPUResource rebuilds it.
 */
package video.effect.onetouch.maker.trend.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.nio.ByteBuffer;
import java.util.Locale;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.FilterPartHandler;
import mobi.alriro.ffplayerlib.core.TrackItem;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.filter.effect.blur.BitmapBlur;
import mobi.alriro.lib.filter.gpu.FilterFactory;
import mobi.alriro.lib.filter.gpu.FilterType;
import mobi.alriro.lib.filter.gpu.base.ImageFilter;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.GifFrameRes;

/**
 * Plays a video project: on every frame tick it decodes the frame of the part at the play time,
 * draws it rotated, mirrored and fitted over the background into a picture of the project's
 * aspect ratio, and shows that through the filter, under the frame, touch-animation and sticker
 * overlays. All four are sized to the same box, as in PicPlayView. Times are project ms.
 */
public class VideoPlayView extends FrameLayout {
    /**
     * The long side of the composed picture, in px. For example, a 16:9 ratio gives 640×360 and
     * 9:16 gives 360×640.
     */
    private static final int RENDER_SIZE = 640;

    private PicGPUImageView gpuImageView;
    private DrawFrameView drawFrameView;
    private TouchAnimView touchAnimView;
    private TouchStickerView touchStickerView;
    private FilterPartHandler filterHandler;
    private Handler handler = new Handler();

    private VideoProject videoProject;
    private VideoPlayListener playListener;
    private TouchListener touchListener;
    private BackgroundRes backgroundRes;
    private Bitmap bgBitmap;

    /**
     * The size of the box shared by the picture and the overlays, set by initLayout.
     */
    private int bgWidth, bgHeight;
    /**
     * When true, the first frame is shown but playback does not start.
     */
    private boolean isPlayedStartPause;
    private boolean isPlaying;
    /**
     * Set by setPreviewFrameNumber, and cleared by play or a seek.
     */
    private boolean isPreview;
    /**
     * Set by every seek. The end-of-project branch clears it, then checks it after the listener's
     * stop to learn whether the listener rewound.
     */
    private boolean isSeeked;
    private long playTime;

    /**
     * The part and decoder that produced the frame now in frameBitmap.
     */
    private TrackItem nowPart;
    private VideoGrabber grabber;
    /**
     * The index the grabber reads next without seeking; -1 forces a seek. When frame equals
     * nextFrame - 1, the wanted frame is already in frameBitmap.
     */
    private int nextFrame = -1;
    /**
     * Raw RGB_565 pixels of one frame, 2 bytes each.
     */
    private ByteBuffer frameData;
    private Bitmap frameBitmap;
    /**
     * The composed picture at the render size. It is reused for every frame and handed to the
     * filter view.
     */
    private Bitmap showBitmap;
    private Canvas showCanvas;
    /**
     * An eighth-size scratch picture for the blur background.
     */
    private Bitmap blurBitmap;
    private Canvas blurCanvas;
    private Rect showRect = new Rect();
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying || videoProject == null) {
                return;
            }
            // One frame interval of the current part, rounded: a 33.3 ms interval steps by 33 ms.
            long time = playTime + Math.round(getFrameInterval());
            if (time >= videoProject.getDuration()) {
                // At the end the listener rewinds (playBack, seekPlayTime) or pauses; if it does
                // neither, playback ends here.
                isSeeked = false;
                if (playListener != null) {
                    playListener.stop();
                }
                if (!isSeeked) {
                    isPlaying = false;
                }
            } else {
                showTime(time);
            }
            // The loop re-posts itself only while playing, each time with the interval of the part
            // now shown, so moving into a part with a different frame rate changes the tick.
            if (isPlaying) {
                handler.postDelayed(this, Math.round(getFrameInterval()));
            }
        }
    };

    public VideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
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

        // A touch toggles playback; onStart returns true only when it has just started it.
        touchAnimView.setListener(new TouchAnimView.TouchAnimListener() {
            @Override
            public boolean onStart() {
                if (isPlaying) {
                    if (touchListener != null) {
                        touchListener.onPause();
                    }
                    pause();
                    return false;
                } else {
                    if (touchListener != null) {
                        touchListener.onPlay();
                    }
                    play();
                    return true;
                }
            }

            // Pauses whatever the state; pause itself does nothing when not playing.
            @Override
            public void onStop() {
                if (touchListener != null) {
                    touchListener.onPause();
                }
                pause();
            }
        });
    }

    /**
     * The first frame is shown on the next pass of the UI queue, after the caller has set the
     * play listener; playback then starts unless setPlayedStartPause(true) came first.
     */
    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
        // The overlays take their stickers, frames and touch animations from the project itself.
        touchStickerView.setVideoProject(videoProject);
        drawFrameView.setVideoProject(videoProject);
        touchAnimView.setAnimParts(videoProject.getTouchAnimParts());
        setBackgroundRes(videoProject.getBackground());
        // Does nothing before the first layout; onSizeChanged runs it again once the view has a
        // size.
        initLayout();

        // A new handler for each project. The filters it picks are applied to the picture view
        // through setVideoFilter.
        filterHandler = new FilterPartHandler(videoProject, getContext());
        filterHandler.setFilterListener(filter -> setVideoFilter(filter));

        // Forces a seek for the first frame, since the grabber's position is unknown.
        nextFrame = -1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                showTime(0);
                if (!isPlayedStartPause) {
                    play();
                }
            }
        });
    }

    /**
     * Fits the box of the project's aspect ratio into this view: below 1 it fills the height,
     * above 1 the width.
     */
    private void initLayout() {
        if (videoProject == null || getWidth() == 0) {
            return;
        }
        float vpRatio = videoProject.getAspectRatio();
        // The box takes the whole view when there is no ratio or the ratio matches the view.
        // Otherwise, a view wider than the ratio fills its height, and a narrower view fills its
        // width. For example, ratio 1 gives 1080×1080 both in a 1080×1920 view and in a 1920×1080
        // view.
        if (vpRatio <= 0 || vpRatio == (float) getWidth() / getHeight()) {
            bgWidth = getWidth();
            bgHeight = getHeight();
        } else if ((float) getWidth() / getHeight() > vpRatio) {
            bgHeight = getHeight();
            bgWidth = Math.round(getHeight() * vpRatio);
        } else {
            bgWidth = getWidth();
            bgHeight = Math.round(getWidth() / vpRatio);
        }
        // One params object is given to all four layers, so they share one box. The cast needs the
        // inflated layout to place them in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) touchStickerView.getLayoutParams();
        params.width = bgWidth;
        params.height = bgHeight;
        touchStickerView.setLayoutParams(params);
        drawFrameView.setLayoutParams(params);
        touchAnimView.setLayoutParams(params);
        gpuImageView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted through the handler so the new layout params are requested after the current
        // layout pass.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initLayout();
            }
        });
    }

    private double getFrameInterval() {
        // Before any frame is decoded, this falls back to the first part, so the project needs at
        // least one part by the time play or the loop calls it.
        TrackItem part = nowPart != null ? nowPart : videoProject.getTrackItems().get(0);
        return part.getPlaybackState().getFrameInterval();
    }

    private void showTime(long time) {
        playTime = time;
        // The picture is rebuilt first; the overlays then get the same time.
        renderFrame();
        touchStickerView.playTime(time);
        drawFrameView.playTime(time);
        touchAnimView.setPlayNowTime(time);
        if (filterHandler != null) {
            filterHandler.playTime(time);
        }
        gpuImageView.onPlayFrame(time);
        if (playListener != null) {
            long duration = videoProject.getDuration();
            // The label is the project's total length as mm:ss, not the play time. For example,
            // 125000 ms gives 02:05. Minutes are not wrapped at 60.
            playListener.playTime(time, String.format(Locale.US, "%02d:%02d", duration / 60000, duration / 1000 % 60));
        }
    }

    /**
     * Decodes the frame at playTime, reading on from the last frame when it is the next one and
     * seeking otherwise, then composes the picture.
     */
    private void renderFrame() {
        if (videoProject == null || videoProject.getTrackItems().isEmpty()) {
            return;
        }
        long partStart = 0;
        TrackItem part = null;
        // Walks the parts, adding their lengths, until playTime falls inside one. For example,
        // parts of 3000 and 2000 ms with playTime 4000 give the second part, with partStart 3000.
        for (TrackItem item : videoProject.getTrackItems()) {
            part = item;
            if (playTime < partStart + item.getDuration()) {
                break;
            }
            partStart += item.getDuration();
        }
        VideoGrabber partGrabber = part.getPlaybackState().getVideoGrabber();
        if (partGrabber == null) {
            return;
        }
        int w = partGrabber.getVideoWidth();
        int h = partGrabber.getVideoHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // For example, a start index of 10, a 40 ms interval and 1000 ms into the part give frame
        // 10 + 25 = 35. The result is clamped to the part's own frames.
        int frame = part.getStartFrameIndex() + (int) Math.round((playTime - partStart) / part.getPlaybackState().getFrameInterval());
        frame = Math.max(part.getStartFrameIndex(), Math.min(frame, part.getStartFrameIndex() + part.getFrameLength() - 1));
        // The buffer holds 2 bytes per pixel: 1280×720 takes 1,843,200 bytes. A new size discards
        // the read position, so the next read seeks.
        if (frameBitmap == null || frameBitmap.getWidth() != w || frameBitmap.getHeight() != h) {
            frameData = ByteBuffer.allocate(w * h * 2);
            frameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            nextFrame = -1;
        }
        // Skipped when the same grabber has already delivered this frame, for example when a tick
        // lands on the same frame again. A read continues without seeking only when frame equals
        // nextFrame.
        if (partGrabber != grabber || frame != nextFrame - 1) {
            if (partGrabber != grabber || frame != nextFrame) {
                partGrabber.seekToFrame(frame);
            }
            partGrabber.grabFrame(frameData.array());
            // The previous copy left the buffer's position at the end; rewinding lets this copy
            // read the new pixels from the start.
            frameData.rewind();
            frameBitmap.copyPixelsFromBuffer(frameData);
            nextFrame = frame + 1;
        }
        grabber = partGrabber;
        nowPart = part;
        composeFrame();
    }

    private void composeFrame() {
        // The container's rotation plus the part's own. At 90 or 270 degrees, the frame's width
        // and height swap for fitting.
        int rotation = grabber.getRotation() + nowPart.getRotation();
        boolean isSide = rotation % 180 != 0;
        float frameW = isSide ? frameBitmap.getHeight() : frameBitmap.getWidth();
        float frameH = isSide ? frameBitmap.getWidth() : frameBitmap.getHeight();
        // With no project ratio, the picture keeps the frame's own ratio after rotation.
        float ratio = videoProject.getAspectRatio() > 0 ? videoProject.getAspectRatio() : frameW / frameH;
        int outW = ratio >= 1 ? RENDER_SIZE : Math.round(RENDER_SIZE * ratio);
        int outH = ratio >= 1 ? Math.round(RENDER_SIZE / ratio) : RENDER_SIZE;
        // The pictures are reallocated only when the output size changes, for example after a
        // change of ratio.
        if (showBitmap == null || showBitmap.getWidth() != outW || showBitmap.getHeight() != outH) {
            showBitmap = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            showCanvas = new Canvas(showBitmap);
            blurBitmap = Bitmap.createBitmap(outW / 8 + 1, outH / 8 + 1, Bitmap.Config.ARGB_8888);
            blurCanvas = new Canvas(blurBitmap);
            showRect.set(0, 0, outW, outH);
        }
        // Centring the frame on the origin lets rotation, mirroring and flipping turn it in place.
        matrix.setTranslate(-frameBitmap.getWidth() / 2f, -frameBitmap.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(nowPart.isMirror() ? -1 : 1, nowPart.isFlip() ? -1 : 1);
        // Called before the fit scale and the move to the centre, because the blur background
        // draws the frame with this matrix in its centred state. The cover scale fills the
        // picture: a 1280×720 frame in 640×640 gives max(0.5, 0.889) = 0.889.
        drawBackground(Math.max(outW / frameW, outH / frameH));
        // The fit scale keeps the whole frame visible. In the same example, min(0.5, 0.889) = 0.5
        // gives 640×360, with background bands above and below.
        float scale = Math.min(outW / frameW, outH / frameH);
        matrix.postScale(scale, scale);
        matrix.postTranslate(outW / 2f, outH / 2f);
        showCanvas.drawBitmap(frameBitmap, matrix, paint);
        // The same bitmap is set every frame. gpuImageView.onPlayFrame in showTime then redraws
        // it.
        gpuImageView.setImage(showBitmap);
    }

    /**
     * As the recorders fill the free area: a blur background is the frame itself, cropped to
     * fill an eighth-size picture, blurred and stretched back; a color background its color;
     * others their bitmap stretched, or black without one.
     */
    private void drawBackground(float coverScale) {
        if (backgroundRes instanceof BlurBackgroundRes) {
            // Cleared so nothing from the previous frame remains.
            blurBitmap.eraseColor(Color.TRANSPARENT);
            // save and restore stop transforms piling up on the reused canvas from frame to frame.
            blurCanvas.save();
            blurCanvas.translate(blurBitmap.getWidth() / 2f, blurBitmap.getHeight() / 2f);
            // Dividing coverScale by 8 matches the eighth-size picture.
            blurCanvas.scale(coverScale / 8, coverScale / 8);
            blurCanvas.drawBitmap(frameBitmap, matrix, paint);
            blurCanvas.restore();
            showCanvas.drawBitmap(BitmapBlur.blur(blurBitmap, 8, true), null, showRect, paint);
        } else if (backgroundRes instanceof ColorBackgroundRes) {
            showCanvas.drawColor(((ColorBackgroundRes) backgroundRes).getColor());
        } else if (bgBitmap != null && !bgBitmap.isRecycled()) {
            showCanvas.drawBitmap(bgBitmap, null, showRect, paint);
        } else {
            showCanvas.drawColor(Color.BLACK);
        }
    }

    public void play() {
        if (videoProject == null) {
            return;
        }
        isPreview = false;
        // Calling play while already playing only clears the preview flag.
        if (!isPlaying) {
            isPlaying = true;
            if (playListener != null) {
                playListener.start();
            }
            // Any pending tick is removed so only one loop runs. The first step comes one interval
            // later, since the current frame is already shown.
            handler.removeCallbacks(playRunnable);
            handler.postDelayed(playRunnable, Math.round(getFrameInterval()));
        }
    }

    public void pause() {
        // Only a running player is paused and reported, so repeated calls don't send repeated
        // pause events.
        if (isPlaying) {
            isPlaying = false;
            handler.removeCallbacks(playRunnable);
            if (playListener != null) {
                playListener.pause();
            }
        }
    }

    public void stop() {
        // Unlike pause, stop tells the listener nothing.
        isPlaying = false;
        handler.removeCallbacks(playRunnable);
    }

    public void playBack() {
        setPlayProgress(0);
    }

    /**
     * progress is in thousandths of the project.
     */
    public void setPlayProgress(int progress) {
        if (videoProject != null) {
            // For example, progress 500 in a 10000 ms project gives 5000 ms. Multiplying before
            // dividing keeps the precision in long arithmetic.
            seekPlayTime(videoProject.getDuration() * progress / 1000);
        }
    }

    public void seekPlayTime(long playTimeMs) {
        // Leaves the playing state unchanged: a running loop continues from the new time.
        if (videoProject != null) {
            isPreview = false;
            isSeeked = true;
            showTime(playTimeMs);
        }
    }

    /**
     * Shows the frame with this index across the parts, and counts as a preview until play().
     */
    public void setPreviewFrameNumber(int frameNumber) {
        if (videoProject == null) {
            return;
        }
        // Converts the index across parts into a time. For example, with parts of 90 and 60
        // frames, index 100 is frame 10 of the second part, giving the first part's length plus
        // round(10 × its interval). An index past all parts sums to the total length.
        long time = 0;
        for (TrackItem item : videoProject.getTrackItems()) {
            if (frameNumber < item.getFrameLength()) {
                time += Math.round(frameNumber * item.getPlaybackState().getFrameInterval());
                break;
            }
            frameNumber -= item.getFrameLength();
            time += item.getDuration();
        }
        isPreview = true;
        isSeeked = true;
        showTime(Math.min(time, videoProject.getDuration()));
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setVideoPlayListener(VideoPlayListener playListener) {
        this.playListener = playListener;
    }

    public void setPlayedStartPause(boolean playedStartPause) {
        isPlayedStartPause = playedStartPause;
    }

    public TrackItem getNowPart() {
        return nowPart;
    }

    /**
     * Overlays and the picture are redrawn together with this view.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        // The children are invalidated too, so the picture and every overlay redraw together.
        gpuImageView.invalidate();
        touchStickerView.invalidate();
        drawFrameView.invalidate();
        touchAnimView.invalidate();
    }

    /**
     * After a change of aspect ratio, rotation or flip.
     */
    public void updateVideoShowScale() {
        initLayout();
        // Recomposes the frame already decoded, without reading from the grabber.
        if (grabber != null && frameBitmap != null) {
            composeFrame();
        }
    }

    private void setBackgroundRes(BackgroundRes bgRes) {
        backgroundRes = bgRes;
        // Only image backgrounds keep a bitmap. Blur and color backgrounds are drawn for each
        // frame, from the frame or from the color.
        bgBitmap = bgRes == null || bgRes instanceof BlurBackgroundRes || bgRes instanceof ColorBackgroundRes ? null : bgRes.getLocalImageBitmap();
    }

    public void changeBackground(BackgroundRes bgRes) {
        setBackgroundRes(bgRes);
        if (videoProject != null) {
            // Also stored in the project, so the choice stays with the project.
            videoProject.setBackground(bgRes);
        }
        updateVideoShowScale();
    }

    /**
     * Frees the frame buffers while the screen is paused; refactorGPUResource rebuilds them.
     */
    public void releaseGPUResource() {
        gpuImageView.mGPUImage.clearImage();
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        if (showBitmap != null) {
            showBitmap.recycle();
        }
        frameBitmap = null;
        showBitmap = null;
        frameData = null;
        // Dropping the grabber makes the next renderFrame seek, and the null buffers are
        // reallocated there at the frame's size.
        grabber = null;
    }

    public void refactorGPUResource() {
        // Decodes the frame at the current play time into new buffers.
        renderFrame();
        invalidate();
    }

    public void release() {
        stop();
        releaseGPUResource();
        // Only drops the reference; the bitmap comes from the background resource.
        bgBitmap = null;
    }

    public void setVideoFilter(FilterType filterType) {
        setVideoFilter(FilterFactory.createFilter(getContext(), filterType));
    }

    public void setVideoFilter(ImageFilter filter) {
        gpuImageView.setFilter(filter);
    }

    public void createFilterPart(FilterType filterType, long startTime, long endTime) {
        // Needs setVideoProject to have run first, since that creates the handler.
        filterHandler.createFilterPart(filterType, startTime, endTime);
    }

    public FilterPart changeFilterPart(FilterPart filterPart) {
        return filterHandler.changeFilterPart(filterPart);
    }

    public FilterPart getNowFilterPart() {
        return filterHandler.getNowFilterPart();
    }

    public void setFilterPartHandlerType(FilterType type) {
        if (filterHandler != null) {
            filterHandler.setHandlerType(type);
        }
    }

    public FramePart createFramePart(GifFrameRes frameRes, long startTime, long endTime) {
        return drawFrameView.createFramePart(frameRes, startTime, endTime);
    }

    public AbsTouchAnimPart startFrameAnim(Class selectAnimClass) {
        return touchAnimView.startFrameAnim(selectAnimClass);
    }

    public void stopFrameAnim() {
        touchAnimView.stopFrameAnim();
    }

    public void setTouchAnim(Class selectAnimClass) {
        touchAnimView.setSelectAnimClass(selectAnimClass);
    }

    public void setTouchAnimListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public void addVideoSticker(VideoSticker videoSticker) {
        touchStickerView.addVideoSticker(videoSticker);
    }

    public void delVideoSticker(VideoSticker videoSticker) {
        touchStickerView.delVideoSticker(videoSticker);
    }

    public void setStickerListener(TouchStickerView.TouchStickerListener listener) {
        touchStickerView.setListener(listener);
    }

    public void setLockLocationState(boolean lockLocationState) {
        touchStickerView.setLockLocationState(lockLocationState);
    }

    public void setStickerLockTouch(boolean isLock) {
        touchStickerView.setLockTouch(isLock);
    }

    public void setPreviewAnimText(AnimTextSticker animTextSticker) {
        touchStickerView.setPreviewAnimText(animTextSticker);
    }

    public void playAnimText(long time) {
        touchStickerView.playAnimText(time);
    }

    /**
     * 0 until the view has been laid out with a project.
     */
    public int getShowWidth() {
        return bgWidth;
    }

    public int getShowHeight() {
        return bgHeight;
    }

    public interface TouchListener {
        void onPlay();

        void onPause();
    }
}
