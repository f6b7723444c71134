package com.belvirix.util.camerapicker;

/**
 * Told by GridAdapter when a picked photo's thumbnail is ready, so the screen refreshes its grid.
 */
public interface GridViewCallback {

	void informDataChanged();
}
