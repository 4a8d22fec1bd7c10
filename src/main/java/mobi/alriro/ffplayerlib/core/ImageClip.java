/*
 * Holds one still image for a video project, either a bitmap in memory or a file path loaded on
 * demand, along with a time, an aspect ratio, a rotation and two flips. getBitmap applies the
 * rotation, then the vertical flip, then the horizontal flip, building new bitmaps and leaving the
 * stored one as it is. copy() duplicates the settings and the path but not the in-memory bitmap.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class ImageClip {
    private Bitmap bitmap;
    private long time;
    /**
     * Fixed at 50; only getFrameIndex uses it.
     */
    private double frameDuration = 50;
    private String path;
    /**
     * Width over height, taken from the bitmap at construction or set by setSource.
     */
    private float aspectRatio = 1.0f;
    private int rotation = 0;
    private boolean flippedHorizontal;
    private boolean flippedVertical;

    @Override
    public Object clone() {
        return copy();
    }

    public ImageClip(Bitmap bitmap, long time) {
        this.bitmap = bitmap;
        this.time = time;

        if (bitmap != null) {
            // A 1920 × 1080 bitmap gives 1.7778.
            aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
        }
    }

    /**
     * Rotates with filtering, then flips vertically, then horizontally, each step making a bitmap
     * from the previous one; a flip that is off uses an identity matrix. A null input, or a null
     * copy, returns the input itself.
     */
    private Bitmap applyTransforms(Bitmap bitmap) {
        Matrix transform = null;

        if (bitmap != null) {
            transform = new Matrix();

            transform.postRotate(rotation);

            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transform, true);
            // createBitmap hands back an unchanged immutable source itself.
            if (result == bitmap) {
                result = bitmap.copy(bitmap.getConfig(), true);
            }

            if (result != null) {
                transform = new Matrix();

                if (flippedVertical) {
                    transform.setScale(1, -1);
                }

                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), transform, true);

                if (result != null) {
                    transform = new Matrix();

                    if (flippedHorizontal) {
                        transform.setScale(-1, 1);
                    }

                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), transform, true);
                    return result;
                }
            }
        }

        return bitmap;
    }

    public Bitmap getBitmap() {
        // A stored bitmap takes precedence over the path; a path-only clip reads the file on every
        // call.
        if (bitmap == null && path != null)
            return applyTransforms(BitmapLoader.load(path));
        else if (bitmap != null) {
            return applyTransforms(bitmap);
        }
        return bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setSource(String path, float aspectRatio) {
        this.path = path;
        this.aspectRatio = aspectRatio;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getFrameIndex() {
        // Math.round rounds halves up, so a time of 125 gives 2.5 and index 3.
        return (int) Math.round(time / frameDuration);
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void recycle() {
        // Only the stored bitmap is recycled; bitmaps handed out by getBitmap are not touched.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        // Folds in one turn each way: 450 becomes 90, −90 becomes 270, and 720 becomes 360.
        if (rotation >= 360)
            rotation -= 360;

        if (rotation < 0)
            rotation += 360;

        this.rotation = rotation;
    }

    public boolean isFlippedHorizontal() {
        return flippedHorizontal;
    }

    public void setFlippedHorizontal(boolean flippedHorizontal) {
        this.flippedHorizontal = flippedHorizontal;
    }

    public boolean isFlippedVertical() {
        return flippedVertical;
    }

    public void setFlippedVertical(boolean flippedVertical) {
        this.flippedVertical = flippedVertical;
    }

    public ImageClip copy() {
        // No bitmap is passed on, so a copy of a clip built from a bitmap with no path returns
        // null from getBitmap.
        ImageClip clip = new ImageClip(null, time);
        clip.setSource(path, aspectRatio);
        clip.setFlippedHorizontal(flippedHorizontal);
        clip.setFlippedVertical(flippedVertical);
        clip.setRotation(rotation);
        return clip;
    }
}
