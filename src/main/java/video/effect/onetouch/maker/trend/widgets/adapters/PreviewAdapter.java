/*
 * Builds one ImageView cell per thumbnail slot and fills the slots as a background thread grabs
 * frames. Sizes and count must be set before the adapter is attached, since attaching starts the
 * grab over the array that exists at that moment. Each frame is scaled, rotated and posted to the
 * main thread, which stores it and rebinds its cell unless release was called. release also stops
 * the grab loop at its next step.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import mobi.alriro.ffplayerlib.core.TrackItem;
import mobi.alriro.ffplayerlib.core.VideoGrabber;

/**
 * A strip of thumbCount thumbnails spread evenly over a video part. They are grabbed on a worker
 * thread from the part's file, upright, with a grabber of their own so that playback is not
 * disturbed.
 */
public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private TrackItem videoPart;
    private String videoPath;
    private int thumbWidth;
    /**
     * Defaults to filling the RecyclerView's height.
     */
    private int thumbHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Stays empty until setThumbCount is called; a null slot shows an empty cell.
     */
    private Bitmap[] thumbs = new Bitmap[0];
    /**
     * volatile so the worker thread sees a release made on the main thread.
     */
    private volatile boolean released;
    private Handler handler = new Handler(Looper.getMainLooper());

    public PreviewAdapter(Context context, TrackItem videoPart, String videoPath) {
        this.context = context;
        this.videoPart = videoPart;
        this.videoPath = videoPath;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    /**
     * Replaces the array, so frames grabbed into an older array are never shown.
     */
    public void setThumbCount(int thumbCount) {
        thumbs = new Bitmap[thumbCount];
    }

    /**
     * Total strip width in pixels, for example 10 thumbnails of 100 px give 1000.
     */
    public int getShowPartWidth() {
        return thumbWidth * thumbs.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The worker keeps writing into this array even if setThumbCount later replaces the field.
        final Bitmap[] list = thumbs;
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoGrabber grabber = new VideoGrabber(videoPath);
                for (int i = 0; i < list.length && !released; i++) {
                    // Frames are spread evenly from the part's start using integer arithmetic.
                    // With start 100, length 300 and 6 thumbnails the indices are 100, 150, 200,
                    // 250, 300 and 350.
                    grabber.seekToFrame(videoPart.getStartFrameIndex() + i * videoPart.getFrameLength() / list.length);
                    final Bitmap thumb = toThumb(grabber.grabBitmap(), grabber.getRotation());
                    final int index = i;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, since release may come after the
                            // post.
                            if (!released) {
                                list[index] = thumb;
                                notifyItemChanged(index);
                            }
                        }
                    });
                }
                // The grabber is released once the loop ends, whether it finished or was stopped.
                grabber.release();
            }
        }).start();
    }

    private Bitmap toThumb(Bitmap frame, int rotation) {
        if (frame == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Scales the shorter side to thumbWidth: a 1920×1080 frame with thumbWidth 120 gets scale
        // 1/9, so 213×120, and is then rotated upright.
        float scale = (float) thumbWidth / Math.min(frame.getWidth(), frame.getHeight());
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        Bitmap thumb = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        // createBitmap may hand back the source itself, so only a distinct source is recycled.
        if (thumb != frame) {
            frame.recycle();
        }
        return thumb;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // CENTER_CROP fills the cell whatever the thumbnail's shape.
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new RecyclerView.LayoutParams(thumbWidth, thumbHeight));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(thumbs[position]);
    }

    @Override
    public int getItemCount() {
        // Counts the slots, filled or not, so the strip has its full length before any frame
        // arrives.
        return thumbs.length;
    }

    /**
     * Stops the grabbing; thumbnails still on their way are dropped.
     */
    public void release() {
        released = true;
    }
}
