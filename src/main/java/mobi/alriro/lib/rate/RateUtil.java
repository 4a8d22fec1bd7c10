/*
 * Decides when to ask the user to rate the app, and opens the app's store listing. check raises a
 * counter persisted in the "rate" preferences. Only on the call where that counter equals the
 * static count does it show an ExitDialog, whose positive button calls rate and whose negative
 * button calls RateListener.startFeedback. count lives only in memory, so setCount has to run in
 * each process before check if the default is not wanted.
 */
package mobi.alriro.lib.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import mobi.alriro.lib.rate.dialog.ExitDialog;
import video.effect.onetouch.maker.trend.R;

public class RateUtil {
    /**
     * Threshold compared with the stored check total. The default of 1 shows the prompt on the
     * very first check ever made.
     */
    private static int count = 1;

    /**
     * Opens this app's page in the store, or on the web when no store app is there.
     */
    public static void rate(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market: scheme is taken by an installed store app; when no activity can handle
            // it, the exception leads to the https store page, which a browser can open.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /**
     * The number of checks after which the rate prompt is shown.
     */
    public static void setCount(int count) {
        RateUtil.count = count;
    }

    /**
     * Counts this check and, on the count set by setCount, asks once to rate the app; the other
     * button asks for feedback through the listener.
     */
    public static void check(final Activity activity, final RateListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("rate", Context.MODE_PRIVATE);
        // The total survives restarts and only grows. Example with count 3: calls one and two
        // return here, the third shows the dialog, and every later call, now past 3, returns here
        // too.
        int checks = prefs.getInt("checks", 0) + 1;
        // apply updates the in-memory value at once and writes to disk in the background, so the
        // next check already sees the new total.
        prefs.edit().putInt("checks", checks).apply();
        if (checks != count) {
            return;
        }
        final ExitDialog dialog = new ExitDialog(activity);
        // show comes first; the setters below write to views that exist only after onCreate, so
        // calling them before show would hit null fields.
        dialog.show();
        dialog.setMessage(R.string.lib_rate_message, null);
        dialog.setPositiveButton(R.string.lib_rate_now, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button closes the dialog after its action; rate may already have started
                // another activity.
                rate(activity);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.lib_rate_feedback, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is used only here, at tap time, so a null listener fails only when this
                // button is pressed.
                listener.startFeedback();
                dialog.dismiss();
            }
        });
    }
}
