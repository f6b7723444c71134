/*
 * Callback with one no-argument completion method.
 */
package com.belvirix.module.detect;

public interface IMyPlayerCallback {

    public void onPlayerCompleted();
}
