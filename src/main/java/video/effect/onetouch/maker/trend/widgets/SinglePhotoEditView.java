/*
 * Binds the single-photo edit layout and its six button ids to ButtonBarView, so one listener set
 * on this view gets every button tap, told apart by id.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;

import video.effect.onetouch.maker.trend.R;

/**
 * Edit bar of the selected photo: duration, mirror, flip, rotate, copy and OK.
 */
public class SinglePhotoEditView extends ButtonBarView {
    public SinglePhotoEditView(Context context) {
        super(context, R.layout.view_single_photo_edit, R.id.crop_selected_time_btn, R.id.crop_selected_mirror_btn,
                R.id.crop_selected_filp_btn, R.id.crop_selected_rotate_btn, R.id.crop_selected_copy_btn,
                R.id.crop_selected_ok_btn);
    }
}
