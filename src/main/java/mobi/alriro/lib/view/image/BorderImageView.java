/*
 * Subclasses ImageView, keeping only the constructor used by layout inflation and adding no
 * drawing of its own.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BorderImageView extends ImageView {
    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
