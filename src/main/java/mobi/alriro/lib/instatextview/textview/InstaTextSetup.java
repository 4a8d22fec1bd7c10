/*
 * Gives callers a setup hook that takes a Context and does nothing.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;

public class InstaTextSetup {

    /**
     * Nothing of the text-view library needs preparing in this app.
     */
    public static void setup(Context context) {
    }
}
