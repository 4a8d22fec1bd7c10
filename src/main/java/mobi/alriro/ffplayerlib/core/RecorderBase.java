/*
 * Holds the per-frame drawing that recorders share: subclasses set currentTime, frameWidth and
 * frameHeight, prepareFrame builds the base picture, and onCanvasReady draws the overlays on a
 * canvas it is given. Background and filters come first, then frame parts, touch animations and
 * stickers, in that order, so later layers sit on top. For video projects grabTrackFrame finds the
 * track item that covers currentTime, decodes its frame through a grabber kept per file, and
 * caches it so the same frame isn't decoded twice; releaseGrabbers closes those grabbers.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.PlayerContext;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.effect.blur.BitmapBlur;
import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Builds each frame at currentTime (project ms): the picture over the background with the filter
 * parts of that moment, then the frames, touch animations and stickers. For video projects it also
 * decodes the track items' frames.
 */
public abstract class RecorderBase implements RecorderCallback {
    protected VideoProject project;
    protected int frameWidth, frameHeight;
    protected Bitmap sourceFrame;
    protected Bitmap outputBitmap;
    /**
     * Project time in ms; drawing truncates it to whole ms, while grabTrackFrame uses the
     * fraction.
     */
    protected double currentTime;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Loaded from the background resource on first use and kept for every later frame.
     */
    private Bitmap backgroundImage;
    /**
     * One decoder per file path, separate from each PlaybackState's own, so seeking here doesn't
     * move a player's decoder.
     */
    private final Map<String, VideoGrabber> grabbers = new HashMap<>();
    /**
     * Together with trackFrameIndex, the key of the bitmap cached in trackFrame.
     */
    private TrackItem trackItem;
    private int trackFrameIndex;
    private Bitmap trackFrame;

    public abstract void release();

    /**
     * The source fitted into a frameWidth x frameHeight picture over the project background, with
     * the filter parts active at currentTime applied.
     */
    public Bitmap prepareFrame(Bitmap src, boolean preview) {
        long time = (long) currentTime;
        // A new bitmap on each call; src is only drawn, never recycled here.
        Bitmap frame = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        RectF box = BitmapUtil.fitCenter(src.getWidth(), src.getHeight(), frameWidth, frameHeight);
        // The background is drawn only when the fitted picture leaves a margin, with 1 px of slack
        // for rounding: a 1920 x 1080 source in a 720 x 720 frame fits to 720 x 405, so the bands
        // above and below get the background.
        if (box.width() < frameWidth - 1 || box.height() < frameHeight - 1)
            drawBackground(canvas, src);
        canvas.drawBitmap(src, null, box, paint);

        // Filters run in list order, each on the result of the one before, and each bitmap is
        // recycled once its filtered copy exists.
        for (FilterPart part : project.getFilterParts()) {
            if (part.contains(time)) {
                ImageFilter filter = part.getFilter(PlayerContext.context);
                filter.setTime(time);
                Bitmap filtered = filter.apply(frame);
                frame.recycle();
                frame = filtered;
            }
        }
        return frame;
    }

    private void drawBackground(Canvas canvas, Bitmap src) {
        BackgroundRes background = project.getBackground();
        RectF whole = new RectF(0, 0, frameWidth, frameHeight);
        if (background instanceof BlurBackgroundRes) {
            // The picture covering an eighth-size frame, blurred, then stretched over the frame.
            Bitmap small = Bitmap.createBitmap(frameWidth / 8 + 1, frameHeight / 8 + 1, Bitmap.Config.ARGB_8888);
            // The larger ratio makes the source cover the small bitmap, and the translate centres
            // it, cropping the overflow; for a 720 x 1280 frame the small bitmap is 91 x 161.
            float s = Math.max(small.getWidth() / (float) src.getWidth(), small.getHeight() / (float) src.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(s, s);
            matrix.postTranslate((small.getWidth() - src.getWidth() * s) / 2, (small.getHeight() - src.getHeight() * s) / 2);
            new Canvas(small).drawBitmap(src, matrix, paint);
            // Blurring at an eighth of the size keeps the blur cheap, and stretching it back
            // softens it further.
            canvas.drawBitmap(BitmapBlur.blur(small, 8, true), null, whole, paint);
            small.recycle();
        } else if (background instanceof ColorBackgroundRes) {
            canvas.drawColor(((ColorBackgroundRes) background).getColor());
        } else {
            if (backgroundImage == null && background != null)
                backgroundImage = background.getLocalImageBitmap();
            if (backgroundImage != null)
                canvas.drawBitmap(backgroundImage, null, whole, paint);
            else
                canvas.drawColor(Color.BLACK);
        }
    }

    /**
     * Draws the frame parts, touch animations and stickers live at currentTime, each scaled from
     * the display box it was made in to the output frame.
     */
    public void onCanvasReady(Canvas canvas) {
        long time = (long) currentTime;
        for (TimelinePart part : project.getParts()) {
            // Frame parts and touch animations are drawn with no time check here, unlike the
            // stickers below.
            if (part instanceof FramePart) {
                FramePart framePart = (FramePart) part;
                scaleFrom(canvas, framePart.getCanvasWidth(), framePart.getCanvasHeight());
                framePart.draw(canvas, time);
                canvas.restore();
            }
        }
        for (AbsTouchAnimPart part : project.getTouchAnimParts()) {
            scaleFrom(canvas, part.getCanvasWidth(), part.getCanvasHeight());
            part.draw(canvas, time);
            canvas.restore();
        }
        for (VideoSticker sticker : project.getStickers()) {
            // Sticker times are inclusive at both ends.
            if (sticker.getStartTime() <= time && time <= sticker.getEndTime()) {
                scaleFrom(canvas, sticker.getCanvasWidth(), sticker.getCanvasHeight());
                sticker.draw(canvas, time);
                canvas.restore();
            }
        }
    }

    private void scaleFrom(Canvas canvas, int width, int height) {
        // save comes first even when no scale is set, so the restore after every draw stays
        // paired.
        canvas.save();
        if (width > 0 && height > 0)
            canvas.scale(canvas.getWidth() / (float) width, canvas.getHeight() / (float) height);
    }

    /**
     * The frame of the track item playing at currentTime, turned and flipped as the item says.
     * Each video file gets its own grabber.
     */
    protected Bitmap grabTrackFrame() {
        double start = 0;
        TrackItem item = null;
        // Adds up the item durations until currentTime falls inside one; past the end, the last
        // item stays chosen.
        for (TrackItem each : project.getTrackItems()) {
            item = each;
            if (currentTime < start + each.getDuration())
                break;
            start += each.getDuration();
        }
        if (item == null)
            return trackFrame;
        String path = item.getPlaybackState().getPath();
        VideoGrabber grabber = grabbers.get(path);
        if (grabber == null) {
            grabber = new VideoGrabber(path);
            grabbers.put(path, grabber);
        }
        // The frame index is truncated: with items of 2000 and 3000 ms and currentTime 2500, the
        // second item is chosen with start 2000, and at 25 fps the index is its start frame plus
        // 12.
        int index = item.getStartFrameIndex() + (int) ((currentTime - start) * grabber.getFrameRate() / 1000);
        // With the same item and frame as last time, the cached bitmap is returned without seeking
        // or decoding.
        if (item == trackItem && index == trackFrameIndex && trackFrame != null)
            return trackFrame;
        trackItem = item;
        trackFrameIndex = index;
        grabber.seekToFrame(index);
        Bitmap bitmap = grabber.grabBitmap();
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            // The file's rotation and the item's add up before the flips, so mirror and flip act
            // on the upright picture.
            matrix.postRotate(grabber.getRotation() + item.getRotation());
            matrix.postScale(item.isMirror() ? -1 : 1, item.isFlip() ? -1 : 1);
            trackFrame = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else if (trackFrame == null) {
            // Nothing decodable: a black picture keeps the encode loop going.
            trackFrame = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
        }
        return trackFrame;
    }

    protected void releaseGrabbers() {
        for (VideoGrabber grabber : grabbers.values())
            grabber.release();
        // Cleared so a later grabTrackFrame opens fresh grabbers.
        grabbers.clear();
    }
}
