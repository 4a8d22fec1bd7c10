/*
 * Shows a two-button dialog from layout. Both buttons dismiss it, and OK also sends a view intent
 * for a market: uri built from a fixed package id.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import video.effect.onetouch.maker.trend.R;

/**
 * Recommends the collage app and opens its store page on OK.
 */
public class RecommendDialog extends Dialog {
    private static final String RECOMMEND_PACKAGE = "mobi.alriro.mycollage";

    public RecommendDialog(Context context, int type) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend);
        findViewById(R.id.btn_recommend_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the launch, so the dialog closes even when no app can open the
                // link.
                dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RECOMMEND_PACKAGE));
                    // NEW_TASK is added because the start goes through the dialog's context, which
                    // may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.btn_recommend_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
