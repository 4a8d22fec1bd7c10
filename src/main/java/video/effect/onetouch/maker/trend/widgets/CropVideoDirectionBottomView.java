/*
 * Inflates four direction buttons (left, right, mirror, flip) that share one click listener with
 * the container itself; the listener can tell them apart by the clicked view's id.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import video.effect.onetouch.maker.trend.R;

public class CropVideoDirectionBottomView extends FrameLayout{
    public CropVideoDirectionBottomView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_crop_video_driection_bottom,this,true);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // No button has a handler until this is called. Passing null clears the container and all
        // four buttons alike.
        super.setOnClickListener(listener);
        findViewById(R.id.btn_direction_left).setOnClickListener(listener);
        findViewById(R.id.btn_direction_right).setOnClickListener(listener);
        findViewById(R.id.btn_direction_mirror).setOnClickListener(listener);
        findViewById(R.id.btn_direction_flip).setOnClickListener(listener);
    }
}
