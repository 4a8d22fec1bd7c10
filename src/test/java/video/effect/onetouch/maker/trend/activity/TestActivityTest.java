/*
 * Starts the test activity and checks that the first child of its content root is a text view
 * showing the test_screen string.
 */
package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import video.effect.onetouch.maker.trend.R;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsTheTestLayout() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The text is reached by position: the content frame's first child is the inflated root,
        // and that root's first child is the text.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.test_screen), text.getText().toString());
    }
}
