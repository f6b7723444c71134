/*
 * Declares a single no-argument callback for implementers to run when notified.
 */
package com.belvirix.interf;

public interface IResideMenuCallback {
	public void onResideMenu();
}
