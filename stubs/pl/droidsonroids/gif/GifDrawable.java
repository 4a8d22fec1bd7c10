// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native decoder can't load
// on the JVM: the frames are decoded once, up front, with the JDK's javax.imageio.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes every GIF frame up front, painting each onto one canvas the size of the logical screen
 * so it keeps what earlier frames left, applying each frame's disposal method, and storing a
 * full-size snapshot with its delay in ms. Frames are shown only through draw or
 * seekToFrameAndGet, and recycle empties the frame list.
 */
public class GifDrawable extends Drawable {
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> durations = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int width, height, current;

    public GifDrawable(String filePath) throws IOException {
        this(new FileInputStream(filePath));
    }

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(assets.open(assetName));
    }

    private GifDrawable(InputStream stream) throws IOException {
        try (InputStream in = stream; ImageInputStream input = ImageIO.createImageInputStream(in)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(input);
            Node screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
                    "LogicalScreenDescriptor");
            width = Integer.parseInt(attr(screen, "logicalScreenWidth"));
            height = Integer.parseInt(attr(screen, "logicalScreenHeight"));
            int[] canvas = new int[width * height];
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++) {
                BufferedImage image = reader.read(i);
                Node meta = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                Node descriptor = child(meta, "ImageDescriptor");
                Node control = child(meta, "GraphicControlExtension");
                int left = Integer.parseInt(attr(descriptor, "imageLeftPosition"));
                int top = Integer.parseInt(attr(descriptor, "imageTopPosition"));
                String disposal = control == null ? "none" : attr(control, "disposalMethod");
                int delay = control == null ? 0 : Integer.parseInt(attr(control, "delayTime"));
                int[] previous = "restoreToPrevious".equals(disposal) ? canvas.clone() : null;
                int w = image.getWidth(), h = image.getHeight();
                int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
                for (int y = Math.max(0, -top); y < h && top + y < height; y++) {
                    for (int x = Math.max(0, -left); x < w && left + x < width; x++) {
                        if (pixels[y * w + x] >>> 24 != 0) {
                            canvas[(top + y) * width + left + x] = pixels[y * w + x];
                        }
                    }
                }
                frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
                // Delays under 20 ms are shown at 100 ms, as browsers do.
                durations.add(delay < 2 ? 100 : delay * 10);
                if (previous != null) {
                    canvas = previous;
                } else if ("restoreToBackgroundColor".equals(disposal)) {
                    for (int y = Math.max(0, top); y < Math.min(height, top + h); y++) {
                        for (int x = Math.max(0, left); x < Math.min(width, left + w); x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                }
            }
            reader.dispose();
        }
    }

    private static Node child(Node parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName())) {
                return n;
            }
        }
        return null;
    }

    private static String attr(Node node, String name) {
        return ((IIOMetadataNode) node).getAttribute(name);
    }

    /** The length of one loop in ms. */
    public int getDuration() {
        int sum = 0;
        for (int d : durations) {
            sum += d;
        }
        return sum;
    }

    public int getNumberOfFrames() {
        return frames.size();
    }

    public int getFrameDuration(int index) {
        return durations.get(index);
    }

    /** Makes the frame current and returns a copy of it, which the caller may recycle. */
    public Bitmap seekToFrameAndGet(int index) {
        current = index;
        invalidateSelf();
        return frames.get(index).copy(Bitmap.Config.ARGB_8888, false);
    }

    public void recycle() {
        for (Bitmap frame : frames) {
            frame.recycle();
        }
        frames.clear();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * This drawable never advances frames on its own: it shows frame 0 until seekToFrameAndGet
     * picks another. The library's GifDrawable plays its animation itself.
     */
    @Override
    public void draw(Canvas canvas) {
        if (current < frames.size()) {
            canvas.drawBitmap(frames.get(current), null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
