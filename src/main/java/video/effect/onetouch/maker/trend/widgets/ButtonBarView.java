/*
 * Inflates a layout into this frame and hands one click listener to the frame and to each child
 * whose id was passed in, so subclasses only give a layout and ids.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A bar inflated from layout whose buttons all go to the one click listener, told apart by view id.
 */
public class ButtonBarView extends FrameLayout {
    private int[] buttonIds;

    ButtonBarView(Context context, int layout, int... buttonIds) {
        super(context);
        this.buttonIds = buttonIds;
        LayoutInflater.from(context).inflate(layout, this, true);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener);
        // Every id must be found in the inflated layout, or findViewById returns null and this
        // throws.
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(listener);
        }
    }
}
