package mobi.alriro.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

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
        if (image == null || image.isRecycled() || width <= 0 || height <= 0) {
            return;
        }
        int iw = image.getWidth(), ih = image.getHeight();
        int[] src = new int[iw * ih], frame = new int[width * height];
        image.getPixels(src, 0, iw, 0, 0, iw, ih);
        float sx = (float) width / iw, sy = (float) height / ih;
        float s = Math.min(sx, sy);
        float left = (width - iw * s) / 2, top = (height - ih * s) / 2;
        for (int y = 0; y < height; y++) {
            int py = (int) Math.floor((y + 0.5f - top) / s);
            for (int x = 0; x < width; x++) {
                int px = (int) Math.floor((x + 0.5f - left) / s);
                if (px >= 0 && py >= 0 && px < iw && py < ih) {
                    frame[y * width + x] = src[py * iw + px];
                }
            }
        }
        Bitmap out = Bitmap.createBitmap(frame, width, height, Bitmap.Config.ARGB_8888);
        if (filter != null) {
            out = filter.apply(out);
        }
        canvas.drawBitmap(out, 0, 0, null);
    }
}
