/*
 * Loads a content Uri into a bitmap whose longer side is no more than a given size. execute runs
 * decode on a new thread and posts the result to the main looper, so the listener always runs on
 * the main thread. decode reads the picture twice: first for its size, then subsampled by a power
 * of two, and it ends with an exact scale down.
 */
package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class AsyncBitmapCrop {

    /**
     * Decodes the picture on a worker thread and hands it, or null, to the listener on the main
     * thread.
     */
    public static void execute(final Context context, final Uri uri, final int maxSize, final OnBitmapCropListener listener) {
        // The handler is bound to the main looper whichever thread calls execute, so the callback
        // never runs on the worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(context, uri, maxSize);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapCropFinish(bitmap);
                    }
                });
            }
        }).start();
    }

    /**
     * Decodes the Uri so that its longer side is at most maxSize px, keeping its aspect ratio.
     * Returns null when it cannot be read.
     */
    public static Bitmap decode(Context context, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int longer = Math.max(options.outWidth, options.outHeight);
            // A picture the bounds pass could not size has no positive side and gives null.
            if (longer <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // The sample doubles while the next halving would still leave the longer side at least
            // maxSize, so the decode never drops below maxSize. E.g. longer 3000 and maxSize 1000:
            // 3000 / 2 = 1500 passes, 3000 / 4 = 750 stops, so sample 2 decodes a 1500 px side.
            while (longer / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            // In the example, 1000 / 1500 gives 0.667, which brings 1500 down to 1000; a scale of
            // 1 or more means the decode is already small enough and is returned as it is.
            float scale = maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale >= 1) {
                return bitmap;
            }
            // Each side is rounded and kept at least 1 px, so a very thin picture cannot scale to
            // a zero side.
            Bitmap scaled = BitmapUtil.scale(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)));
            // The subsampled decode is recycled only when a different bitmap came back, so the
            // returned bitmap is never recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (Exception e) {
            // Any exception is printed and turned into null.
            e.printStackTrace();
            return null;
        }
    }
}
