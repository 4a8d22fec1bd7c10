/*
 * A custom View that keeps its image and filter in a public ImageRenderer and renders them on the
 * CPU at every draw. The two setters store into the renderer and then invalidate, so the next
 * onDraw redraws. Calling mGPUImage's setters directly skips that invalidate, and the view changes
 * only at its next draw.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.filter.gpu.base.ImageFilter;
import mobi.alriro.lib.filter.gpu.core.ImageRenderer;

/**
 * Shows an image through a filter, drawn by its ImageRenderer.
 */
public class GPUImageView extends View {
    public final ImageRenderer mGPUImage = new ImageRenderer();

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilter(ImageFilter filter) {
        mGPUImage.setFilter(filter);
        invalidate();
    }

    public void setImage(Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The area the image is fitted into is the view's current size; before layout that size is
        // 0, and the renderer draws nothing.
        mGPUImage.draw(canvas, getWidth(), getHeight());
    }
}
