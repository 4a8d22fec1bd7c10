/*
 * Chains single-image decodes. Each finished decode appends its bitmap and starts the next one, so
 * only one runs at a time, and the list's length says which uri comes next. When the list is as
 * long as the uris, the listener receives it.
 */
package video.effect.onetouch.maker.trend.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.AsyncBitmapCrop;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.bitmap.multi.AsyncMultiBitmapCrop;

/**
 * Decodes several images one after another in the background, each sampled down to about
 * imageQuality px, and delivers them together in the order of the uris. An image that can't be
 * decoded is delivered as null.
 */
public class SampleAsyncMultiBitmapCrop {

    public static void AsyncMutiBitmapCropExecute(Context context, List<Uri> uris, int imageQuality,
                                                  AsyncMultiBitmapCrop.OnMultiBitmapCropListener listener) {
        listener.onMultiBitmapCropStart();
        // The uris are copied so that changes the caller makes to its own list can't shift the
        // indexes mid-chain.
        crop(context, new ArrayList<>(uris), imageQuality, listener, new ArrayList<Bitmap>());
    }

    private static void crop(final Context context, final List<Uri> uris, final int imageQuality,
                             final AsyncMultiBitmapCrop.OnMultiBitmapCropListener listener, final List<Bitmap> bitmaps) {
        // With no uris, the listener gets start and then an empty success straight away.
        if (bitmaps.size() == uris.size()) {
            listener.onMultiBitmapCropSuccess(bitmaps);
            return;
        }
        // bitmaps.size() is the index of the next uri: for example, after two results it decodes
        // uris.get(2). A null result still counts, which keeps the positions aligned.
        AsyncBitmapCrop.execute(context, uris.get(bitmaps.size()), imageQuality, new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                bitmaps.add(bitmap);
                crop(context, uris, imageQuality, listener, bitmaps);
            }
        });
    }
}
