/*
 * Static helpers used across the tests. They poll a condition while pushing the Robolectric main
 * looper's clock forward, and draw a view into a bitmap. They compare colours with a tolerance,
 * run the ffmpeg binary bundled by JavaCPP, and read frames back through JavaCV.
 */
package video.effect.onetouch.maker.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting on the app's threads, what a view shows, media made by ffmpeg. */
public class TestUtil {

    /**
     * With step 0 the looper runs only tasks that are already due, so delayed posts never fire
     * while waiting.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 0);
    }

    /** Waits up to 60 s for work of other threads, moving the main looper's clock on by step ms each time. */
    public static void waitFor(BooleanSupplier condition, long step) throws InterruptedException {
        // The deadline is wall-clock time because the awaited work runs on real threads. The
        // looper clock moves separately: with step 20, 100 polls advance it 2000 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            // Fails the test instead of looping forever when the condition stays false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            advance(step);
            Thread.sleep(20);
        }
    }

    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What a user sees of the view. */
    public static Bitmap look(View view) {
        // A view that is not laid out has width or height 0, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8, 16) and ignores alpha; each must differ
     * by under 40. For example, 0xFFFF0000 and 0xFFE01010 are near, with differences 31, 16 and
     * 16.
     */
    public static boolean near(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8)
            if (Math.abs((expected >> shift & 255) - (actual >> shift & 255)) >= 40)
                return false;
        return true;
    }

    /** Runs ffmpeg quietly with these arguments (overwriting the output) and checks it succeeded. */
    public static void ffmpeg(String... args) throws Exception {
        // Loader.load extracts the bundled ffmpeg executable and returns its path; -y overwrites
        // the output and -v error limits the log to errors.
        List<String> command = new ArrayList<>(Arrays.asList(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-y", "-v", "error"));
        command.addAll(Arrays.asList(args));
        // inheritIO sends ffmpeg's output to the test console; a non-zero exit code fails the
        // assertion.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** The video, started and decoding to RGB24 frames. */
    public static FFmpegFrameGrabber grabber(String path) throws Exception {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        grabber.setPixelFormat(avutil.AV_PIX_FMT_RGB24);
        grabber.start();
        return grabber;
    }

    /** The colour at (x, y) of an RGB24 frame. */
    public static int rgb(Frame frame, int x, int y) {
        ByteBuffer image = (ByteBuffer) frame.image[0];
        // Rows are imageStride bytes apart, which can exceed width × 3 because of padding. Each
        // pixel is three bytes, R then G then B.
        int at = y * frame.imageStride + x * 3;
        // & 255 turns the signed bytes into values 0..255.
        return Color.rgb(image.get(at) & 255, image.get(at + 1) & 255, image.get(at + 2) & 255);
    }
}
