package com.belvirix.interf;

/**
 * Push callback: the implementer receives the flag and returns nothing to the caller.
 */
public interface IDetectTabCallback {
	/**
	 * 
	* method description:	reports whether the info has changed
	* param  isChanged
	 */
	public void isInfoChanged(boolean isChanged);
}
