/*
 * Gives one shared helper, bound to the app's assets, that copies a flat asset folder out to
 * storage. It also provides a comparator for showing file lists newest first.
 */
package video.effect.onetouch.maker.trend.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;

/**
 * Copies bundled asset files to storage.
 */
public class FileUtils {

    /** The newest file first. */
    public static final Comparator<File> NEWEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            // The arguments are swapped to sort in descending order. For example, a file modified
            // at 2000 comes before one modified at 1000. Long.compare also avoids the overflow
            // that subtracting the two values could cause.
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }
    };

    private static FileUtils instance;
    private AssetManager assets;

    private FileUtils(Context context) {
        assets = context.getAssets();
    }

    /**
     * Only the first call's context is used, for its AssetManager; later calls ignore theirs.
     */
    public static FileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtils(context);
        }
        return instance;
    }

    /**
     * Copies each file directly in assetDir into destDir. Files already there are kept, and
     * sub-folders are skipped.
     */
    public void copyAssetsToSD(String assetDir, String destDir) {
        File dir = new File(destDir);
        // If the folder can't be created, the FileOutputStream below throws, and the loop stops.
        dir.mkdirs();
        try {
            for (String name : assets.list(assetDir)) {
                File out = new File(dir, name);
                String path = assetDir + "/" + name;
                // Skipping existing files makes repeated calls cheap. A non-empty listing for the
                // path means the path is a folder.
                if (out.exists() || name.contains("/") || assets.list(path).length > 0) {
                    continue;
                }
                InputStream in = assets.open(path);
                OutputStream os = new FileOutputStream(out);
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = in.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.close();
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
