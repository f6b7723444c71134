/*
 * Receives converted blocks and heart rates forwarded by MP3Recorder.
 */
package com.belvirix.module.detect;

public interface IMp3RecorderCallback {

    public void showDataConverted(int[] data);

    public void setBpm(int bpm);


}
