/*
 * A ContentProvider registered under MediaStore.AUTHORITY, so the app's MediaStore inserts,
 * queries and Uri reads work under Robolectric. Rows live in memory in the provider instance.
 * register must therefore run in each test before the first insert. The static insert and
 * insertPhoto go through the application's ContentResolver into the instance insert, which numbers
 * the row and ties its Uri to the file named in _data. Selection, sort order, delete and update
 * are ignored.
 */
package video.effect.onetouch.maker.trend.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's stand-in for the device's MediaStore (authority "media"): inserted rows are kept per
 * table with an _id from 1, queries give the asked columns of every row, and a row's Uri reads
 * the file of its _data column (through Robolectric's input stream registry).
 */
public class HostMediaProvider extends ContentProvider {

    /**
     * Keyed by the Uri's path, such as /external/audio/media. Each table's rows stay in insertion
     * order, so a row's position plus one is its _id.
     */
    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    public static void register() {
        Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Puts the file on the device: a row of the table with its name, path and duration (ms). */
    public static Uri insert(Uri table, File file, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // Duration is in milliseconds; photos pass 0.
        values.put(MediaStore.MediaColumns.DURATION, duration);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** Puts the photo on the device as a PNG file of this name. */
    public static Uri insertPhoto(Bitmap photo, String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, 0);
    }

    private List<ContentValues> rows(String table) {
        // Creates a table's list on first use, so a query on an unknown table returns an empty
        // cursor instead of failing.
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = rows(uri.getPath());
        // The values are copied, so later changes by the caller do not alter the stored row.
        ContentValues row = new ContentValues(values);
        // _id counts from 1: the third row of a table gets 3, and its Uri ends in /3.
        row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
        rows.add(row);
        Uri rowUri = ContentUris.withAppendedId(uri, rows.size());
        // The path is captured at insert, but the file opens only when a reader asks for the Uri's
        // stream, so it must exist by then. A missing file surfaces as IllegalStateException.
        final String path = values.getAsString(MediaStore.MediaColumns.DATA);
        // Robolectric's resolver serves openInputStream for this exact Uri from the supplier; the
        // provider has no openFile of its own.
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(rowUri, () -> {
            try {
                return new FileInputStream(path);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return rowUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // projection must not be null, since its length sizes every row.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows(uri.getPath())) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Columns missing from the row come back as null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
