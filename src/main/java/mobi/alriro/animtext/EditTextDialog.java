/*
 * A dialog holding one text field for the sticker's text; onCreate inflates the layout and asks
 * for the soft keyboard to show. setText, getText and setOnClickListener look up views from that
 * layout, so they only work once the dialog has been created, for example after show(). Both
 * buttons share one listener, which has to tell them apart by the clicked view.
 */
package mobi.alriro.animtext;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import video.effect.onetouch.maker.trend.R;

/**
 * Asks for the text of a text sticker. Clicks on R.id.btn_back and R.id.btn_done go to the
 * listener given with setOnClickListener.
 */
public class EditTextDialog extends Dialog {
    private EditText editText;

    public EditTextDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animtext_dialog_edit_text);
        editText = findViewById(R.id.animtext_edit);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        // Puts the cursor at the end so that typing appends to the existing text.
        editText.setSelection(editText.length());
    }

    public CharSequence getText() {
        // Returns a String copy, so later edits in the field don't change a value already
        // returned.
        return editText.getText().toString();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_back).setOnClickListener(listener);
        findViewById(R.id.btn_done).setOnClickListener(listener);
    }
}
