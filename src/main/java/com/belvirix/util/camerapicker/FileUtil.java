package com.belvirix.util.camerapicker;

import java.io.File;

/**
 * Folders of the app.
 */
public class FileUtil {

    /**
     * Creates the folder and its parents unless it exists.
     *
     * @return whether the folder exists afterwards
     */
    public static boolean createFileDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }
}
