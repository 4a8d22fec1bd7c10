/*
 * Lays out three quality buttons and a bitrate label. The caller gives all buttons one click
 * listener, marks the clicked one with setSelectQuality and passes the matching preset to
 * showMbps, which stores it on the project and shows its rate.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;

import video.effect.onetouch.maker.trend.R;

/**
 * Asks for the output quality. The chosen preset becomes the project's VideoInfo, which the
 * recorders read.
 */
public class VideoQualityDialog extends Dialog {
    private VideoProject videoProject;
    private View[] qualityButtons;
    private TextView mbpsText;

    public VideoQualityDialog(Context context, VideoProject videoProject, int themeResId) {
        super(context, themeResId);
        this.videoProject = videoProject;
        setContentView(R.layout.dialog_video_quality);
        qualityButtons = new View[]{findViewById(R.id.btn_640p), findViewById(R.id.btn_720p), findViewById(R.id.btn_1080p)};
        mbpsText = findViewById(R.id.txt_mbps);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        for (View button : qualityButtons) {
            button.setOnClickListener(listener);
        }
    }

    /**
     * Selects only the view passed in; a view that is not one of the three deselects all of them.
     */
    public void setSelectQuality(View view) {
        for (View button : qualityButtons) {
            button.setSelected(button == view);
        }
    }

    public void showMbps(VideoInfo videoInfo) {
        // Without a project the dialog only shows the rate.
        if (videoProject != null) {
            videoProject.setVideoInfo(videoInfo);
        }
        // bitRate is divided by 1,000,000 and shown with one decimal, so 4,500,000 reads "4.5
        // Mbps". Locale.US keeps the decimal point a dot.
        mbpsText.setText(String.format(Locale.US, "%.1f Mbps", videoInfo.bitRate / 1000000f));
    }
}
