package com.sylenor.audio2d;

import java.io.File;

/**
 * Callbacks arrive through the mixer's handler, on the looper it captured when it was constructed.
 */
public interface AudioMixListener {

    /**
     * error Mix sound File callback method
     **/
    void onError(final Exception exception);

    /**
     * complete mix music file callback, files in order: input first sound,
     * second sound and output mixed sound
     **/
    void onComplete(File firstFile, File secondFile, File mixedFile);

    /**
     * cancel mix music file callback method
     **/
    void onCancel();
}
