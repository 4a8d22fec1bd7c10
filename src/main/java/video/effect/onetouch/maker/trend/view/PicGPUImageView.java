/*
 * Links the filtered picture to play ticks. Each tick only invalidates, so the view redraws
 * whatever image and filter were last set on it, and the time itself is unused.
 */
package video.effect.onetouch.maker.trend.view;

import android.content.Context;
import android.util.AttributeSet;

import mobi.alriro.ffplayerlib.player.PlayObserver;
import mobi.alriro.lib.filter.gpu.GPUImageView;

/**
 * The image view of the players: shows the current picture through the current filter.
 */
public class PicGPUImageView extends GPUImageView implements PlayObserver {
    public PicGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPlayFrame(long time) {
        invalidate();
    }
}
