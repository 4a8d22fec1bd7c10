/*
 * Wraps a duration SeekBar with a value label and a title, and forwards each progress value to one
 * OnSeekBarListener. The view never updates its own label. The owner receives the progress,
 * formats it and pushes the text back through setDurTimeTxt. Every text view in the layout gets
 * the application's shared TextFont during construction.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.application.RightVideoApplication;

public class CropTimeAdjustView extends FrameLayout{
    private SeekBar durSeekbar;
    private TextView durTimeTxt;
    private TextView titleTxt;
    private OnSeekBarListener listener;

    public CropTimeAdjustView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_time_seek_bar,this,true);

        durSeekbar=(SeekBar)findViewById(R.id.pic_duration_seek_bar);
        // The listener is called on every progress change, including those from
        // setDurSeekbarProgress. SeekBar skips the callback when the value does not change.
        durSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(listener!=null){
                    // Reads seekBar.getProgress() instead of the progress argument and ignores
                    // fromUser, so touch changes and programmatic changes are reported the same
                    // way.
                    listener.onProgressChanged(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        durTimeTxt=(TextView)findViewById(R.id.pic_dur_time_txt);
        titleTxt=(TextView)findViewById(R.id.seek_title_txt);

        // The three scale labels are only styled and never stored; setTextface looks each one up
        // by id.
        setTextface(R.id.txt_01s);
        setTextface(R.id.txt_5s);
        setTextface(R.id.txt_10s);
        durTimeTxt.setTypeface(RightVideoApplication.TextFont);
        titleTxt.setTypeface(RightVideoApplication.TextFont);
    }

    public void setOnSeekBarListener(OnSeekBarListener listener){
        this.listener=listener;
    }

    public void setDurSeekbarProgress(int progress){
        durSeekbar.setProgress(progress);
    }

    public void setDurTimeTxt(String s) {
        durTimeTxt.setText(s);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setTitle(int resId){
        titleTxt.setText(resId);
    }

    private void setTextface(int id){
        ((TextView)findViewById(id)).setTypeface(RightVideoApplication.TextFont);
    }

    public interface OnSeekBarListener{
        void onProgressChanged(int progress);
    }
}
