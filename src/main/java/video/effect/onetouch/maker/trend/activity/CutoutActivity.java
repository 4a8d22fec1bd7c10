/*
 * Lets the user trace an outline over a photo and turns the enclosed part into a transparent PNG
 * sticker. onCreate loads the photo from the "uri" extra through AsyncBitmapCrop and hands it to
 * CutoutView. CutoutView fits the photo to the view and records the finger path in view
 * coordinates. On the done button, save takes the cut bitmap from the view, writes it into
 * DiyStickerAssetsManager.DIR and replaces the static StickerSwap list with the new resource.
 */
package video.effect.onetouch.maker.trend.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.AsyncBitmapCrop;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.DiyStickerAssetsManager;
import video.effect.onetouch.maker.trend.utils.StickerSwap;

/**
 * Cuts the region outlined with a finger out of the photo "uri" into a DIY sticker PNG and
 * answers result 4097 with the sticker first in StickerSwap.resList.
 */
public class CutoutActivity extends FragmentActivityTemplate {

    private CutoutView cutoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        cutoutView = findViewById(R.id.cutout_view);
        TextView done = findViewById(R.id.gallery_next_btn);
        done.setText(R.string.ok);
        done.setVisibility(View.VISIBLE);
        // The done button is the only way to save; back just finishes, leaving the default
        // cancelled result.
        done.setOnClickListener(v -> save());
        ((TextView) findViewById(R.id.gallery_title_text)).setText(R.string.cutout_title);
        findViewById(R.id.gallery_back_btn).setOnClickListener(v -> finish());
        // The photo arrives later in the callback; a null bitmap means it could not be loaded, so
        // the screen closes.
        AsyncBitmapCrop.execute(this, Uri.parse(getIntent().getStringExtra("uri")), SysConfig.getImageQuality(), bitmap -> {
            if (bitmap == null) {
                finish();
            } else {
                cutoutView.setBitmap(bitmap);
            }
        });
    }

    private void save() {
        Bitmap sticker = cutoutView.cutOut();
        // Nothing is written when no photo is loaded or the outline misses it; the screen stays
        // open for another try.
        if (sticker == null) {
            return;
        }
        // Each save gets a fresh name from the millisecond clock.
        File file = new File(DiyStickerAssetsManager.DIR, System.currentTimeMillis() + ".png");
        // mkdirs does nothing when the folder exists, and its result is not checked; a failure
        // shows up as the IOException below.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the alpha channel that holds the cut shape; the quality argument has no
            // effect on PNG.
            sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the activity stays open and no result is set.
            return;
        } finally {
            // Runs on both paths, after compress has finished with the pixels; the sticker bitmap
            // is not used again.
            sticker.recycle();
        }
        // A new list replaces whatever the static held, so the caller finds exactly one entry: the
        // new sticker.
        StickerSwap.resList = new ArrayList<>();
        StickerSwap.resList.add(DiyStickerAssetsManager.createRes(this, file.getPath()));
        // Only a result code is sent, with no Intent, so the caller has to read
        // StickerSwap.resList.
        setResult(4097);
        finish();
    }

    /**
     * Shows the photo fitted to the view and the outline drawn over it; lifting the finger
     * closes the outline.
     */
    public static class CutoutView extends View {
        /**
         * Null until setBitmap; until then nothing is drawn and cutOut returns null.
         */
        private Bitmap bitmap;
        /**
         * Maps bitmap pixels to view pixels; cutOut uses its inverse to map back.
         */
        private Matrix matrix = new Matrix();
        /**
         * The outline in view coordinates, replaced on every new press.
         */
        private Path path = new Path();
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CutoutView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            // 3 dp converted to pixels, so the line looks equally wide at any density.
            paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            paint.setColor(getResources().getColor(R.color.app_pink_color));
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            fit();
        }

        /**
         * ScaleToFit.CENTER scales evenly until the photo fits, then centres it. Example: a
         * 1000x500 photo in a 500x500 view is scaled by 0.5 to 500x250 and moved down 125 px.
         */
        private void fit() {
            if (bitmap != null) {
                matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            }
            // The old outline is dropped because its view coordinates no longer line up with the
            // new mapping.
            path.reset();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Refits when the view is laid out or resized. This also covers a bitmap set before
            // the view had a size, when getWidth and getHeight were still 0.
            fit();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
                canvas.drawPath(path, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new press throws away the previous outline, so only one region exists at a
                    // time.
                    path.reset();
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    // close joins the last point to the first, so cutOut fills a closed shape.
                    path.close();
                    break;
            }
            invalidate();
            // Returning true claims the gesture, so the later MOVE and UP events arrive here.
            return true;
        }

        /**
         * The outlined pixels of the photo on transparency, cropped to the outline; null when
         * nothing of the photo is outlined.
         */
        public Bitmap cutOut() {
            if (bitmap == null) {
                return null;
            }
            Matrix inverse = new Matrix();
            // The inverse maps view coordinates back to bitmap pixels, so the cut is taken at full
            // photo resolution, not at screen size.
            matrix.invert(inverse);
            Path outline = new Path();
            path.transform(inverse, outline);
            RectF bounds = new RectF();
            outline.computeBounds(bounds, true);
            Rect rect = new Rect();
            // roundOut widens the box to whole pixels so no outlined edge is lost.
            bounds.roundOut(rect);
            // intersect clamps the box to the photo and returns false when they do not overlap; an
            // empty outline gives an empty box. Example: bounds (-10.2, 40.7, 300.5, 200.1) round
            // out to (-11, 40, 301, 201), then clamp to (0, 40, 301, 201) on a 1000x500 photo,
            // giving a 301x161 sticker.
            if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || rect.isEmpty()) {
                return null;
            }
            Bitmap out = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            // Shifts drawing so that photo pixel (left, top) lands at (0, 0) of the sticker; the
            // path and bitmap below are drawn in photo coordinates.
            canvas.translate(-rect.left, -rect.top);
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The default paint fills the outline with an opaque colour, which serves only as an
            // alpha mask.
            canvas.drawPath(outline, fill);
            // SRC_IN keeps the photo's pixels only where the mask has alpha, weighted by that
            // alpha, so anti-aliased edges stay soft and everything outside stays transparent.
            fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, fill);
            return out;
        }
    }
}
