package stubmedia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's media store (the system provider behind MediaStore, which Robolectric lacks): the
 * pictures and the sounds on the external storage, newest first, with the columns the app asks for. Tests
 * register it for the authority "media".
 */
public class MediaStoreStandIn extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean audio = uri.getPathSegments().contains("audio");
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), audio, files);
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        String[] columns = projection != null ? projection : new String[] {"_id", "_data", "_display_name", "title"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = value(columns[c], f, i + 1);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, File f, int id) {
        String name = f.getName();
        switch (column) {
            case "_id":
                return id;
            case "_data":
                return f.getPath();
            case "_display_name":
                return name;
            case "title":
                return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            case "_size":
                return f.length();
            case "date_added":
            case "date_modified":
                return f.lastModified() / 1000;
            case "bucket_display_name":
                return f.getParentFile().getName();
            case "mime_type":
                return mimeType(name);
            default:
                return null;
        }
    }

    private static String mimeType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    private static void collect(File dir, boolean audio, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory()) {
                collect(f, audio, out);
            } else if (audio ? n.endsWith(".mp3") : n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")) {
                out.add(f);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
