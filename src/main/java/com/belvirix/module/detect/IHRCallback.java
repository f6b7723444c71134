/*
 * Receives heart-rate results and each converted block from ByteGetHr.
 */
package com.belvirix.module.detect;

public interface IHRCallback {

    public void setHR(int hr);

    public void showRealTimeDataConverted(int[] data);

    public void setDetectParam(int[] data);
}
