/*
 * Shows a themed dialog with a message and two text buttons from the lib_dialog_exit layout.
 * onCreate inflates the layout and keeps its three TextViews; the setters then write text,
 * typeface and click listener into them. RateUtil is the caller shown here, and it passes null
 * typefaces.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import video.effect.onetouch.maker.trend.R;

/**
 * A message with two buttons. The setters use views made in onCreate, so call them after show().
 */
public class ExitDialog extends Dialog {
    /**
     * These three stay null until onCreate runs, and each setter throws until then.
     */
    private TextView message;
    private TextView positive;
    private TextView negative;

    public ExitDialog(Context context) {
        // R.style.dialog sets the window look for every instance.
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_dialog_exit);
        // The layout must contain these three ids; a missing one leaves its field null, and its
        // setter then throws.
        message = findViewById(R.id.lib_dialog_message);
        positive = findViewById(R.id.lib_dialog_positive);
        negative = findViewById(R.id.lib_dialog_negative);
    }

    public void setMessage(int id, Typeface typeface) {
        message.setText(id);
        message.setTypeface(typeface);
    }

    public void setPositiveButton(int id, Typeface typeface, View.OnClickListener listener) {
        positive.setText(id);
        positive.setTypeface(typeface);
        // Replaces any earlier listener. These are plain views, so a tap does not close the
        // dialog; the listener has to call dismiss itself.
        positive.setOnClickListener(listener);
    }

    public void setNegativeButton(int id, Typeface typeface, View.OnClickListener listener) {
        negative.setText(id);
        negative.setTypeface(typeface);
        negative.setOnClickListener(listener);
    }
}
