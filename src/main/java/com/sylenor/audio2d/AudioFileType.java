/*
 * Maps a file name to a type code by its extension, ignoring case: ".pcm" gives 0, ".wav" gives 1,
 * and anything else gives -1.
 */
package com.sylenor.audio2d;

public class AudioFileType {
    public static final int FILE_TYPE_UNKNOWN = -1;
    public static final int FILE_TYPE_PCM = 0;
    public static final int FILE_TYPE_WAV = 1;

    public static int getFileTypeByName(String fileName) {
        int fileType = AudioFileType.FILE_TYPE_UNKNOWN;
        // A null name throws NullPointerException here, and "Song.WAV" is lowered to "song.wav",
        // so it matches.
        String filename = fileName.toLowerCase();
        if (filename.endsWith(".pcm")) {
            fileType = AudioFileType.FILE_TYPE_PCM;
        } else if (filename.endsWith(".wav")) {
            fileType = AudioFileType.FILE_TYPE_WAV;
        }
        return fileType;
    }
}
