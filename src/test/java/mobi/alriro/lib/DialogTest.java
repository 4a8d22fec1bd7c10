/*
 * Shows an ExitDialog in a Robolectric activity and sets its message and two buttons after show().
 * It then checks the shown texts and that each click reaches only its own listener.
 */
package mobi.alriro.lib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.alriro.lib.rate.dialog.ExitDialog;
import video.effect.onetouch.maker.trend.R;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Test
    public void buttonsShowTheirTextAndCallTheirOwnListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder clicks = new StringBuilder();
        ExitDialog dialog = new ExitDialog(activity);
        dialog.show();
        dialog.setMessage(R.string.dialog_message, null);
        dialog.setPositiveButton(R.string.dialog_ok, null, v -> clicks.append("ok "));
        dialog.setNegativeButton(R.string.dialog_cancel, null, v -> clicks.append("cancel "));

        TextView positive = dialog.findViewById(R.id.lib_dialog_positive);
        TextView negative = dialog.findViewById(R.id.lib_dialog_negative);
        TextView message = dialog.findViewById(R.id.lib_dialog_message);
        assertEquals(activity.getString(R.string.dialog_message), message.getText().toString());
        assertEquals(activity.getString(R.string.dialog_ok), positive.getText().toString());
        positive.performClick();
        negative.performClick();
        // One click on each button, in order, must give exactly "ok cancel "; a listener called
        // twice, or swapped with the other, would change the string.
        assertEquals("ok cancel ", clicks.toString());
    }
}
