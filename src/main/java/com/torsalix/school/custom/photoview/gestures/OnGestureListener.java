/*
 * Receives drag offsets, a scale factor with its focus point, and a fling start point with its
 * velocity.
 */
package com.torsalix.school.custom.photoview.gestures;

public interface OnGestureListener {
    public void onDrag(float dx, float dy);

    public void onScale(float scaleFactor, float focusX, float focusY);

    public void onFling(float startX, float startY, float velocityX, float velocityY);
}
