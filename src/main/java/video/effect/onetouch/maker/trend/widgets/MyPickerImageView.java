/*
 * A media picker thumbnail that, while selected, tints itself and draws its selection number
 * centered in white. The number and the media Uri are plain fields that the caller sets and reads
 * back.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;

import vn.tungdx.mediapicker.widget.PickerImageView;

public class MyPickerImageView extends PickerImageView {

    private Paint paint;
    private int paintSize;
    private Rect rect;

    private int number;
    private Uri uri;

    public MyPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        rect = new Rect();
    }

    @Override
    protected void drawSelected(Canvas canvas) {
        if (isSelected()) {
            canvas.drawColor(Color.parseColor("#994285F4"));
            //Draw badge number of this media.
            paint.setTextSize(getWidth()/2);
            // The text size is half the view width, so the badge digits scale with the cell.
            String txtNumber = number + "";
            paint.getTextBounds(txtNumber, 0, txtNumber.length(), rect);
            // Text bounds are measured from the baseline origin, so subtracting rect.left and
            // rect.top below puts the glyph box's top-left corner at (x, y). For example, a 200px
            // cell with text bounds 40px wide gives x = 80.
            int x = (getWidth() - rect.width()) / 2;
            int y = (getHeight() - rect.height()) / 2;
            canvas.drawText(number + "", x - rect.left , y - rect.top, paint);
        }
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

}
