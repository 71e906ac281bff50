package com.fenremex.master.common.widget.photoview;

/**
 * A callback to be invoked when a touch event is sent to a view.
 */
public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX, float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
