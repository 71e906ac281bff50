/*
 * Adds pinch zoom, double-tap zoom, panning and tap reporting to an ImageView by switching it to
 * matrix scaling and handling its touches. update builds the base matrix, which fits the drawable
 * centred in the content area. Gestures post scale and translation onto the supplementary matrix.
 * applyMatrix joins the two, shifts the supplementary matrix so the image covers the view or is
 * centred, and hands the result to the ImageView. A touch first stops the parent from
 * intercepting, and a pan that reaches a horizontal edge lets the parent take over.
 */
package com.fenremex.master.ui.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom, pan and tap handling for an ImageView. The image is fitted and centred (base matrix) and
 * the user's zoom and pan are kept in a second matrix on top of it.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /**
     * Scales are relative to the fitted size, since they are read from the supplementary matrix
     * only.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    public interface OnViewTapListener {
        /**
         * A confirmed single tap, x and y in the view's coordinates.
         */
        void onViewTap(View view, float x, float y);
    }

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnViewTapListener mViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        // Example: scale 2.5 and factor 1.5 give 3.75, which is clamped to 3, so
                        // the matrix is scaled by 1.2 around the focus.
                        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                        // The image matrix applies inside the padding, so the focus is moved into
                        // content coordinates.
                        mSuppMatrix.postScale(target / scale, target / scale,
                                detector.getFocusX() - mImageView.getPaddingLeft(),
                                detector.getFocusY() - mImageView.getPaddingTop());
                        applyMatrix();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2 it zooms to 2; from 2 or more, including 3, it returns to 1.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                setScale(target, e.getX() - mImageView.getPaddingLeft(), e.getY() - mImageView.getPaddingTop());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Ignored during a pinch so the fingers' movement does not also pan.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // The distances are the old position minus the new one, so negating them makes the
                // image follow the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                // At a horizontal edge the parent (a ViewPager) may take the drag over
                RectF rect = mDisplayRect;
                int width = contentWidth();
                // Uses the rect already clamped by applyMatrix. The drag counts as at an edge when
                // the image fits the width, when the finger moves right with the left edge
                // showing, or when it moves left with the right edge showing.
                boolean atEdge = rect.width() <= width
                        || (distanceX < 0 && rect.left >= 0)
                        || (distanceX > 0 && rect.right <= width);
                ViewParent parent = mImageView.getParent();
                if (atEdge && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ViewParent parent = v.getParent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // Keeps a parent such as a pager from taking the gesture; onScroll gives it back at an
            // edge.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    /**
     * Fits and centres the current drawable again and drops any zoom. Called when the drawable or
     * the view size changes.
     */
    public void update() {
        Drawable d = mImageView.getDrawable();
        // Any zoom is dropped. Without a sized drawable or a content area, both matrices stay
        // identity.
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && contentWidth() > 0 && contentHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, contentWidth(), contentHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // Valid while the matrix holds only uniform scaling and translation, which is all the
        // gestures here post.
        return mValues[Matrix.MSCALE_X];
    }

    private void setScale(float scale, float focusX, float focusY) {
        float current = getScale();
        // Scales by the ratio to the current scale; example: going from 3 to 1 posts 1/3.
        mSuppMatrix.postScale(scale / current, scale / current, focusX, focusY);
        applyMatrix();
    }

    private int contentWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int contentHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /**
     * Keeps the image inside the view (centred on an axis where it is smaller than the view) and
     * hands the result to the ImageView.
     */
    private void applyMatrix() {
        Drawable d = mImageView.getDrawable();
        // A drawable without size, or a view without content area, counts as no drawable, so the
        // display rect is emptied.
        if (d != null && (d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || contentWidth() <= 0 || contentHeight() <= 0)) {
            d = null;
        }
        if (d != null) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(mDisplayRect);
            // This first pass finds the image bounds and corrects the supplementary matrix; the
            // draw matrix and rect are then rebuilt with the correction.
            mSuppMatrix.postTranslate(boundsDelta(mDisplayRect.left, mDisplayRect.right, contentWidth()),
                    boundsDelta(mDisplayRect.top, mDisplayRect.bottom, contentHeight()));
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        if (d != null) {
            mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(mDisplayRect);
        } else {
            mDisplayRect.setEmpty();
        }
        mImageView.setImageMatrix(mDrawMatrix);
    }

    /**
     * Example for a 1000 px axis: an image from 100 to 700 fits and gets 100, which centres it at
     * 200 to 800. One from 50 to 1550 gets -50. One from -600 to 900 gets 100, closing the gap at
     * the end.
     */
    private static float boundsDelta(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
