/*
 * Frame whose confirmed single taps are passed to an optional IOnClickListener. Every touch event
 * reaching dispatchTouchEvent goes to a GestureDetector before normal dispatch, so taps are seen
 * even when children handle the touch. Exceptions thrown during dispatch are caught, and the event
 * is reported as handled.
 */
package com.fenremex.master.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ClickPagerItemView extends FrameLayout {
	
	private GestureDetector detector;

	private IOnClickListener listener;
	
	public ClickPagerItemView(Context context) {
		// Both shorter constructors chain to the three-argument one, where the detector is built.
		this(context ,null);
	}
	
	public ClickPagerItemView(Context context, AttributeSet attrs) {
		this(context, attrs ,0);
	}

	public ClickPagerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
            	if(listener != null)
            		listener.onClick();
            	// The listener has already been called, so the return value does not affect the
            	// callback.
            	return super.onSingleTapConfirmed(e);
            }
		});
	}
	public void setListener(IOnClickListener listener) {
		this.listener = listener;
	}
	
	public interface IOnClickListener {
		void onClick();
	}

	
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// errors from the child views while dispatching are swallowed and the event counts as handled
		try {
			// Feeding the detector before super means it sees every event, whatever the children
			// do with it.
			detector.onTouchEvent(ev);
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
		}
		return true;
	}
	
	
}
