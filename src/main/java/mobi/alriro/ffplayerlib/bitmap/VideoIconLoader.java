/*
 * A process-wide thumbnail cache keyed by video path. loadIcon queues work on a single daemon
 * thread, which either reuses a cached bitmap or grabs the first frame, scales it down to half the
 * screen width, stores it, and posts the result to the main thread. The one worker runs requests
 * in order. The map is guarded by its own lock because release() can run on another thread.
 * release() recycles every cached bitmap, so bitmaps handed out earlier must not be drawn after
 * it.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;

/**
 * Thumbnails of saved videos: the first frame, at most half the screen wide, made off the main
 * thread and kept until release(). The listener hears on the main thread, with null when the
 * video can't be read.
 */
public class VideoIconLoader {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static VideoIconLoader instance;
    private final Map<String, Bitmap> icons = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "VideoIconLoader");
            // A daemon thread, so a pending load does not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized VideoIconLoader getInstance() {
        if (instance == null) {
            instance = new VideoIconLoader();
        }
        return instance;
    }

    public void loadIcon(Context context, final String path, final OnBitmapCropListener listener) {
        // Measured on the calling thread, before the work is queued.
        final int maxWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap icon;
                synchronized (icons) {
                    icon = icons.get(path);
                }
                // A recycled entry, or a failed earlier grab stored as null, is grabbed again.
                if (icon == null || icon.isRecycled()) {
                    icon = VideoGrabber.getThumbnail(path);
                    if (icon != null && icon.getWidth() > maxWidth) {
                        // Keeps the aspect ratio with integer division: 1920x1080 with maxWidth
                        // 540 becomes 540 wide and 1080*540/1920 = 303 high.
                        icon = Bitmap.createScaledBitmap(icon, maxWidth, icon.getHeight() * maxWidth / icon.getWidth(), true);
                    }
                    synchronized (icons) {
                        // A null result is stored as well; because null counts as missing, the
                        // next call retries the grab.
                        icons.put(path, icon);
                    }
                }
                final Bitmap result = icon;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener receives null when the grab failed.
                        listener.onBitmapCropFinish(result);
                    }
                });
            }
        });
    }

    /**
     * Frees the kept thumbnails.
     */
    public void release() {
        synchronized (icons) {
            for (Bitmap icon : icons.values()) {
                if (icon != null) {
                    icon.recycle();
                }
            }
            icons.clear();
        }
    }
}
