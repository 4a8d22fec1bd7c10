// Stand-in for the media picker's vn.tungdx.mediapicker.widget.PickerImageView: an ImageView that
// draws its selection mark through drawSelected after the image.
package vn.tungdx.mediapicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Since drawSelected draws nothing here, only overriding subclasses show a selection mark.
 */
public class PickerImageView extends ImageView {

    public PickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSelected(canvas);
    }

    protected void drawSelected(Canvas canvas) {
    }
}
