/*
 * Keeps the current image and filter and turns them into one canvas draw. draw builds a fresh
 * bitmap of the view's size on every call and places the image in it with BitmapUtil.fitCenter. It
 * then runs the filter over the result through ImageFilter.apply and draws that at the origin.
 */
package mobi.alriro.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.gpu.base.ImageFilter;

/**
 * Holds the image and the filter of a GPUImageView, and draws the image fitted to the view and
 * passed through the filter.
 */
public class ImageRenderer {

    public enum ScaleType { CENTER_INSIDE }

    private Bitmap image;
    private ImageFilter filter;

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void clearImage() {
        // With no image, draw returns without drawing anything.
        image = null;
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }

    /** CENTER_INSIDE is the only scale type, so there is nothing to keep. */
    public void setScaleType(ScaleType scaleType) {
    }

    /**
     * Draws into a width x height area: the image fitted inside and centred, the rest
     * transparent, then the filter over the whole area.
     */
    public void draw(Canvas canvas, int width, int height) {
        // A recycled image is skipped here rather than failing inside drawBitmap.
        if (image == null || image.isRecycled() || width <= 0 || height <= 0) {
            return;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The null paint scales the image into the rectangle without bitmap filtering.
        new Canvas(out).drawBitmap(image, null, BitmapUtil.fitCenter(image.getWidth(), image.getHeight(), width, height), null);
        if (filter != null) {
            // The filter runs over the whole width x height, margins included, so effects such as
            // MirrorFilter work on the view's frame and not on the image alone.
            out = filter.apply(out);
        }
        canvas.drawBitmap(out, 0, 0, null);
    }
}
