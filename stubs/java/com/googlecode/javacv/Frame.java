package com.googlecode.javacv;

import java.nio.Buffer;

/**
 * Stand-in for javacv 0.7's Frame (com.googlecode.javacv, no longer served): one grabbed piece of a media file.
 */
public class Frame {

    /** The audio samples, one buffer per plane from position 0 to the limit; null when the frame holds none. */
    public Buffer[] samples;
}
