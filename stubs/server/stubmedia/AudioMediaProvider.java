package stubmedia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.googlecode.javacv.FFmpegFrameGrabber;
import com.googlecode.javacv.Frame;

import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Android's media library (the "media" content provider), which Robolectric lacks, for its audio:
 * MediaStore.Audio.Media lists the MP3 and WAV files handed to MediaScannerConnection.scanFile (Robolectric keeps
 * their paths) that still exist, by title. Columns: _id, title (the file name without its extension, as the media
 * scanner names untagged files), duration (milliseconds, decoded), _data (the path), is_music (1), mime_type.
 * Every row is music, so a selection on is_music is met by all. Tests and the start command register it:
 * {@code Robolectric.setupContentProvider(AudioMediaProvider.class, MediaStore.AUTHORITY)}.
 */
public class AudioMediaProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!uri.getPath().contains("/audio/")) {
            return cursor;
        }
        List<File> files = new ArrayList<>();
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            File file = new File(path);
            if (file.isFile() && mimeType(file) != null) {
                files.add(file);
            }
        }
        files.sort((a, b) -> title(a).compareToIgnoreCase(title(b)));
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case MediaStore.Audio.Media._ID:
                        row[c] = i + 1;
                        break;
                    case MediaStore.Audio.Media.TITLE:
                        row[c] = title(file);
                        break;
                    case MediaStore.Audio.Media.DURATION:
                        row[c] = durationMillis(file);
                        break;
                    case MediaStore.Audio.Media.DATA:
                        row[c] = file.getAbsolutePath();
                        break;
                    case MediaStore.Audio.Media.IS_MUSIC:
                        row[c] = 1;
                        break;
                    case MediaStore.Audio.Media.MIME_TYPE:
                        row[c] = mimeType(file);
                        break;
                    default:
                        row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static String title(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".wav") ? "audio/x-wav" : null;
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
