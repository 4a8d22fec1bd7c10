/*
 * Shares a video file with one chosen app through an ACTION_SEND intent. The file is exposed as a
 * content URI from the FileProvider whose authority is this app's package name, and the intent
 * grants the receiver read access to it. Any failure is caught and printed, so callers get no
 * signal that sharing did not start.
 */
package mobi.alriro.lib.share;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

import mobi.alriro.lib.apps.SocialApps;

public class ShareHelper {

    /**
     * Sends the video to the given app through the FileProvider named after this app's package.
     */
    public static void shareVideo(Context context, SocialApps app, String subject, String text, String videoPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            // setPackage limits delivery to that one app; if it is not installed, startActivity
            // throws and the catch below handles it.
            intent.setPackage(app.packageName);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // getUriForFile needs a provider declared with exactly this authority and a path entry
            // covering videoPath; otherwise it throws and nothing is sent.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName(), new File(videoPath)));
            // Without this flag the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
