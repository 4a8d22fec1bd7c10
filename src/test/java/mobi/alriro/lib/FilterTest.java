/*
 * Runs every FilterType over one picture. No filter may alter its input or size, and the two
 * no-filter types must return the picture unchanged. Every other type must differ from the source
 * and from all earlier outputs.
 */
package mobi.alriro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import mobi.alriro.lib.filter.gpu.FilterFactory;
import mobi.alriro.lib.filter.gpu.FilterType;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void eachEffectChangesThePictureInItsOwnWayAndNoFilterKeepsIt() {
        Bitmap src = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                // Red rises with x (0 to 252) and blue with y (0 to 235) while green stays at 100,
                // so every pixel of the gradient differs.
                src.setPixel(x, y, Color.rgb(x * 4, 100, y * 5));
            }
        }
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        // The yellow circle adds a sharp-edged shape on top of the smooth gradient.
        new Canvas(src).drawCircle(20, 18, 9, paint);
        Bitmap copy = src.copy(Bitmap.Config.ARGB_8888, false);

        Map<FilterType, Bitmap> outputs = new LinkedHashMap<>();
        for (FilterType type : FilterType.values()) {
            Bitmap out = FilterFactory.createFilter(RuntimeEnvironment.getApplication(), type).apply(src);
            assertTrue(type + " changed its source", src.sameAs(copy));
            assertEquals(src.getWidth(), out.getWidth());
            assertEquals(src.getHeight(), out.getHeight());
            if (type == FilterType.NOFILTER || type == FilterType.MAGOVIDEO_NONE) {
                assertTrue(type + " changed the picture", out.sameAs(src));
                continue;
            }
            assertFalse(type + " left the picture as it was", out.sameAs(src));
            // Identity outputs are never stored, so each remaining output is compared once with
            // every earlier one, and all stored outputs end up pairwise distinct.
            for (Map.Entry<FilterType, Bitmap> other : outputs.entrySet()) {
                assertFalse(type + " looks like " + other.getKey(), out.sameAs(other.getValue()));
            }
            outputs.put(type, out);
        }
    }
}
