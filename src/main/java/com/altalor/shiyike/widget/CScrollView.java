/*
 * A ScrollView that decides, for each gesture, whether its parent may intercept touches. On down
 * it records the raw Y and whether the content sits at the top. If the gesture began at the top
 * and the finger then moves more than 2 pixels downward, the gesture goes to the parent for the
 * rest of it.
 */
package com.altalor.shiyike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CScrollView extends ScrollView {

	boolean allowDragTop = true;
	float downY = 0;
	boolean needConsumeTouch = true;

	public CScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getRawY();
			needConsumeTouch = true;
			allowDragTop = isAtTop();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Once the gesture has been handed over, later moves are not passed to the ScrollView.
			if (!needConsumeTouch) {
				this.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
			// Pulling down while at the top hands the gesture to the parent
			if (allowDragTop) {
				if ((ev.getRawY() - downY) > 2) {
					needConsumeTouch = false;
					this.getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}
			}
		}
		// While this view owns the gesture, the parent stays blocked from intercepting.
		this.getParent().requestDisallowInterceptTouchEvent(needConsumeTouch);
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		boolean resultValue;
		if (getScrollY() == 0)
			resultValue = true;
		else
			resultValue = false;
		return resultValue;
	}
}
