/*
 * Receives gestures: drag deltas, fling start point and velocity, scale factor about a focus
 * point.
 */
package com.belvirix.component.imagebrowser.uk.co.senab.photoview.gestures;

public interface OnGestureListener {

	public void onDrag(float dx, float dy);

	public void onFling(float startX, float startY, float velocityX, float velocityY);

	public void onScale(float scaleFactor, float focusX, float focusY);

}
