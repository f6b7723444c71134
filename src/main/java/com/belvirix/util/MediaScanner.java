package com.belvirix.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Has the system's media library index files, so that music lists find them.
 */
public class MediaScanner {

    private final Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    /**
     * @param file     a file, or a folder whose files are all scanned
     * @param mimeType their type, e.g. "audio/mpeg"
     */
    public void scanFile(File file, String mimeType) {
        List<String> paths = new ArrayList<String>();
        File[] children = file.listFiles();
        if (children == null) {
            paths.add(file.getPath());
        } else {
            for (File child : children) {
                if (child.isFile()) {
                    paths.add(child.getPath());
                }
            }
        }
        String[] mimeTypes = new String[paths.size()];
        java.util.Arrays.fill(mimeTypes, mimeType);
        MediaScannerConnection.scanFile(context, paths.toArray(new String[paths.size()]), mimeTypes, null);
    }
}
