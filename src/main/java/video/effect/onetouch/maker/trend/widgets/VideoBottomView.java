package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import video.effect.onetouch.maker.trend.R;

/**
 * Bottom menu of the editors: touch, sticker, effect, frame, music and text.
 */
public class VideoBottomView extends FrameLayout {
    public VideoBottomView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bottom, this, true);
    }

    /**
     * One listener serves all six menu buttons, told apart by view id.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener);
        findViewById(R.id.btn_touch).setOnClickListener(listener);
        findViewById(R.id.btn_sticker).setOnClickListener(listener);
        findViewById(R.id.btn_effect).setOnClickListener(listener);
        findViewById(R.id.btn_frame).setOnClickListener(listener);
        findViewById(R.id.btn_music).setOnClickListener(listener);
        findViewById(R.id.btn_text).setOnClickListener(listener);
    }
}
