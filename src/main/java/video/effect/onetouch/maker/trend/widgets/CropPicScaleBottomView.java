/*
 * Shows four mutually exclusive canvas-ratio buttons and keeps the chosen one in the static
 * selectedPos, which outlives any single instance, so a newly built view restores the last
 * highlight. Construction inflates the layout and highlights the button for selectedPos. The
 * buttons get click handlers only when setOnClickListener is called. Each handler first notifies
 * the caller's listener, then moves the highlight and updates selectedPos.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import video.effect.onetouch.maker.trend.R;

public class CropPicScaleBottomView extends FrameLayout{
    /**
     * Codes 1 to 4 map to the ori, 11, 45 and 169 buttons in that order. It starts at 2, so the 11
     * button is highlighted on first use, and all instances share it.
     */
    public static int selectedPos = 2;
    private View cOriButton;
    private View c11Button;
    private View c45Button;
    private View c169Button;
    public CropPicScaleBottomView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_crop_pic_bottom_scale,this,true);
        cOriButton=findViewById(R.id.btn_canvas_ori);
        c11Button=findViewById(R.id.btn_canvas_11);
        c45Button=findViewById(R.id.btn_canvas_45);
        c169Button=findViewById(R.id.btn_canvas_169);

        // Must run after the four findViewById calls, because getSelectedView returns those
        // fields.
        selectView(getSelectedView(selectedPos));
    }

    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        super.setOnClickListener(listener);
        findViewById(R.id.btn_canvas_ori).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before selectedPos changes, so reading selectedPos
                // inside it still gives the previous choice, for example 2 when the user taps the
                // ori button after the default.
                if (listener != null) listener.onClick(v);
                selectView(cOriButton);
                selectedPos = 1;
            }
        });

        findViewById(R.id.btn_canvas_11).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                selectView(c11Button);
                selectedPos = 2;
            }
        });

        findViewById(R.id.btn_canvas_45).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                selectView(c45Button);
                selectedPos = 3;
            }
        });

        findViewById(R.id.btn_canvas_169).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                selectView(c169Button);
                selectedPos = 4;
            }
        });
    }

    /**
     * Clearing all four buttons before setting one leaves exactly one button in the selected
     * state.
     */
    private void selectView(View selectView){
        cOriButton.setSelected(false);
        c11Button.setSelected(false);
        c45Button.setSelected(false);
        c169Button.setSelected(false);

        selectView.setSelected(true);
    }

    /**
     * A code outside 1 to 4, such as 0 or 5, matches no case and returns the ori button, the
     * initial value of view.
     */
    private View getSelectedView(int selectedPos) {
        View view=cOriButton;
        switch (selectedPos){
            case 1:
                view=cOriButton;
                break;
            case 2:
                view=c11Button;
                break;
            case 3:
                view=c45Button;
                break;
            case 4:
                view=c169Button;
                break;
        }
        return view;
    }
}
