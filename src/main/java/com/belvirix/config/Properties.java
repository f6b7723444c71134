package com.belvirix.config;

import android.os.Environment;

/**
 * App-wide settings: the debug switch and the app's own folders (ending with a slash).
 */
public class Properties {

    public static final boolean isDebug = false;

    /** Pictures the user saves from the image browser. */
    public static final String SavedBigImagesDir = Environment.getExternalStorageDirectory() + "/Babyfun/Photos/saved/";

    /** The sample music copied from the assets at start-up. */
    public static final String SampleMusicDir = Environment.getExternalStorageDirectory() + "/Babyfun/music/";
}
