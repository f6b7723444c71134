/*
 * Callback run per media-button key-down or music-volume change.
 */
package com.belvirix.service.volumecontroller;

public interface IlogCallback {
	public void newMove();
}
