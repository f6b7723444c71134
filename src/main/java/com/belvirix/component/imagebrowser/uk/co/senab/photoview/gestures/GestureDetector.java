/*
 * Touch-event consumer that reports gestures to a set listener and tells whether scaling.
 */
package com.belvirix.component.imagebrowser.uk.co.senab.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);

}
