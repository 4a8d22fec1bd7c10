/*
 * A dialog with a title and two buttons whose text, typeface and click handling are set by the
 * caller. The setters use views looked up in onCreate, so they can only be called once the dialog
 * has been created, for example after show().
 */
package video.effect.onetouch.maker.trend.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import video.effect.onetouch.maker.trend.R;

public class HomeInsDialog extends Dialog {

    private TextView txt_exit_title;
    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;

    public HomeInsDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_instagram);
        txt_exit_title = findViewById(R.id.txt_exit_title);
        txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = findViewById(R.id.txt_exit_ok);
    }

    /**
     * The id is a string resource id, because it is passed to TextView.setText(int).
     */
    public void setExitTitle(int id, Typeface typeface){
        txt_exit_title.setText(id);
        txt_exit_title.setTypeface(typeface);
    }

    public void setBtnOkListener(int id, Typeface typeface, View.OnClickListener listener){
        txt_exit_ok.setText(id);
        txt_exit_ok.setTypeface(typeface);
        txt_exit_ok.setOnClickListener(listener);
    }

    public void setBtnCancelListener(int id, Typeface typeface, View.OnClickListener listener){
        txt_exit_cancel.setText(id);
        txt_exit_cancel.setTypeface(typeface);
        txt_exit_cancel.setOnClickListener(listener);
    }
}
