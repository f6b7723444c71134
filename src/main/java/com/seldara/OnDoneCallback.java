/*
 * Callback interface reporting either completion or an exception for paired source and destination
 * file arrays.
 */
package com.seldara;

import java.io.File;

public interface OnDoneCallback {
    void onDone(File[] src, File[] dest);
    void onError(File[] src, File[] dest,Exception e);
}
