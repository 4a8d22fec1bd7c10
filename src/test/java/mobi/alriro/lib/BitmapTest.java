/*
 * Robolectric tests for bitmap loading. They cover asset decoding at a sample size, and
 * AsyncBitmapCrop reading a content Uri off the main thread and calling back on it with a scaled
 * result. They also check that a BitmapCache entry wins over the file behind the same key, for
 * both BitmapLoader and ImageClip.
 */
package mobi.alriro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.TestUtil.waitFor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import mobi.alriro.ffplayerlib.core.ImageClip;
import mobi.alriro.lib.bitmap.AsyncBitmapCrop;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.cache.BitmapCache;

@RunWith(RobolectricTestRunner.class)
public class BitmapTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void assetAtSampleSizeTwoIsHalfTheSize() {
        Bitmap full = BitmapUtil.getImageFromAsset(context.getResources(), "home/img_bj.webp");
        Bitmap half = BitmapUtil.getImageFromAsset(context.getResources(), "home/img_bj.webp", 2);
        assertTrue(full.getWidth() > 1);
        // Sample size 2 halves each side, rounded up, within one pixel.
        assertEquals((full.getWidth() + 1) / 2, half.getWidth(), 1);
        assertEquals((full.getHeight() + 1) / 2, half.getHeight(), 1);
    }

    @Test
    public void cropDecodesOffTheMainThreadScaledDownAndCallsBackOnIt() throws Exception {
        Bitmap big = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        big.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        final Thread[] threads = new Thread[2];
        final Bitmap[] result = new Bitmap[1];
        Uri uri = Uri.parse("content://test/big.png");
        // The supplier records the thread that opens the stream, which is the thread where
        // decoding starts.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            threads[0] = Thread.currentThread();
            return new ByteArrayInputStream(bytes);
        });

        AsyncBitmapCrop.execute(context, uri, 200, bitmap -> {
            threads[1] = Thread.currentThread();
            result[0] = bitmap;
        });
        waitFor(() -> threads[1] != null);

        // Decoding must not run on the test's thread, while the callback must run on the main
        // looper's thread.
        assertTrue(threads[0] != null && threads[0] != Thread.currentThread());
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
        // The 800 by 400 picture is scaled to width 200 with its 2:1 shape kept, giving 200 by
        // 100, and its centre pixel stays blue.
        assertEquals(200, result[0].getWidth());
        assertEquals(100, result[0].getHeight());
        assertEquals(Color.BLUE, result[0].getPixel(100, 50));
    }

    @Test
    public void storedBitmapIsWhatTheReadersGetBeforeTheFile() throws Exception {
        File file = new File(context.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Green differs from the red file in both colour and size, so sameAs tells which source a
        // reader got.
        Bitmap green = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        String key = file.getPath();
        BitmapCache.putBitmap(key, green);

        // The cached instance itself comes back, not a decoded copy.
        assertSame(green, BitmapLoader.load(key));
        ImageClip clip = new ImageClip(null, 2000);
        clip.setSource(key, 2f);
        // sameAs also compares dimensions, so the clip's bitmap is the 40 by 20 cached picture.
        assertTrue(green.sameAs(clip.getBitmap()));

        BitmapCache.removeBitmap(key);
        // Once the key is removed, the loader falls back to decoding the file.
        assertTrue(red.sameAs(BitmapLoader.load(key)));
    }
}
