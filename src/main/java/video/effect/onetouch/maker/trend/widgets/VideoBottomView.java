/*
 * Binds the bottom menu layout and its six button ids to ButtonBarView, so a single listener on
 * this view gets every menu tap.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;

import video.effect.onetouch.maker.trend.R;

/**
 * Bottom menu of the editors: touch, sticker, effect, frame, music and text.
 */
public class VideoBottomView extends ButtonBarView {
    public VideoBottomView(Context context) {
        super(context, R.layout.view_video_bottom, R.id.btn_touch, R.id.btn_sticker, R.id.btn_effect,
                R.id.btn_frame, R.id.btn_music, R.id.btn_text);
    }
}
