package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import video.effect.onetouch.maker.trend.R;

/**
 * Edit bar of the selected photo: duration, mirror, flip, rotate, copy and OK.
 */
public class SinglePhotoEditView extends FrameLayout {
    public SinglePhotoEditView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_single_photo_edit, this, true);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener);
        findViewById(R.id.crop_selected_time_btn).setOnClickListener(listener);
        findViewById(R.id.crop_selected_mirror_btn).setOnClickListener(listener);
        findViewById(R.id.crop_selected_filp_btn).setOnClickListener(listener);
        findViewById(R.id.crop_selected_rotate_btn).setOnClickListener(listener);
        findViewById(R.id.crop_selected_copy_btn).setOnClickListener(listener);
        findViewById(R.id.crop_selected_ok_btn).setOnClickListener(listener);
    }
}
