package stubmedia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.googlecode.javacv.FFmpegFrameGrabber;
import com.googlecode.javacv.Frame;

import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's media library (the "media" content provider behind MediaStore, which Robolectric
 * lacks): the pictures (JPEG, PNG) or the sounds (MP3, WAV) handed to MediaScannerConnection.scanFile (Robolectric
 * keeps their paths) that still exist - newest first when the order names date_added, else by title - with the
 * columns asked for: _id, _data, title (the file name without its extension, as the scanner names untagged
 * files), _display_name, mime_type, date_added, is_music (1), duration (milliseconds, decoded).
 * Tests register it for the authority "media".
 */
public class MediaStoreStandIn extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean audio = uri.getPath().contains("/audio/");
        List<File> files = new ArrayList<>();
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            File file = new File(path);
            String type = mimeType(file);
            if (file.isFile() && type != null && type.startsWith(audio ? "audio/" : "image/") && !files.contains(file)) {
                files.add(file);
            }
        }
        if (sortOrder != null && sortOrder.toLowerCase(Locale.ROOT).contains("date_added")) {
            files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        } else {
            files.sort((a, b) -> title(a).compareToIgnoreCase(title(b)));
        }
        String[] columns = projection != null ? projection : new String[] {"_id", "_data", "title", "mime_type"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < files.size(); i++) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = value(columns[c], files.get(i), i + 1);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, File file, int id) {
        switch (column) {
            case "_id":
                return id;
            case "_data":
                return file.getAbsolutePath();
            case "title":
                return title(file);
            case "_display_name":
                return file.getName();
            case "mime_type":
                return mimeType(file);
            case "date_added":
                return file.lastModified() / 1000;
            case "is_music":
                return 1;
            case "duration":
                return durationMillis(file);
            default:
                return null;
        }
    }

    private static String title(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".wav") ? "audio/x-wav"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : null;
    }

    /** The length of the decoded audio, or 0 when it can't be decoded. */
    private static long durationMillis(File file) {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file);
        try {
            grabber.start();
            long samples = 0;
            for (Frame frame; (frame = grabber.grabFrame()) != null; ) {
                samples += frame.samples[0].limit();
            }
            return samples * 1000 / grabber.getSampleRate();
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                grabber.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the stand-in media library is filled by scanning");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the stand-in media library is filled by scanning");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the stand-in media library is filled by scanning");
    }
}
