/*
 * Logging contract of five method pairs, each taking a tag and message, with one overload also
 * taking a Throwable; every method returns an int.
 */
package com.belvirix.component.imagebrowser.uk.co.senab.photoview.log;

public interface Logger {

	int d(String tag, String msg);

	int d(String tag, String msg, Throwable tr);

	int e(String tag, String msg);

	int e(String tag, String msg, Throwable tr);

	int i(String tag, String msg);

	int i(String tag, String msg, Throwable tr);

	int v(String tag, String msg);

	int v(String tag, String msg, Throwable tr);

	int w(String tag, String msg);

	public int w(String tag, String msg, Throwable tr);

}
