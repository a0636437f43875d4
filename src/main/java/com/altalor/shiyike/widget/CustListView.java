/*
 * Tracks each gesture from its down event. Once a downward pull starts at the list top, it stops
 * handling the rest of that gesture and lets the parent intercept.
 */
package com.altalor.shiyike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List for the second page of DragLayout. A downward drag that starts while the list is at its
 * top is handed to the parent, so the parent can go back to the first page. setTitleHeight
 * makes room at the top for a title bar laid over the list.
 */
public class CustListView extends ListView {
	private float downY;
	private boolean atTop;
	private boolean released;

	public CustListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitleHeight(Context context, int dp) {
		int px = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
		setPadding(getPaddingLeft(), px, getPaddingRight(), getPaddingBottom());
	}

	private boolean isAtTop() {
		if (getChildCount() == 0) {
			return true;
		}
		// With the top padding from setTitleHeight, the first row counts as at the top when its
		// top is at or below that padding.
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen Y is used, so the list's own scrolling does not move the reference
				// point.
				downY = ev.getRawY();
				// Whether the list was at its top is decided once, at touch down.
				atTop = isAtTop();
				released = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (released) {
					return false;
				}
				// A pull of more than 2 px is enough; the list then returns false for this move
				// and all later moves of the gesture.
				if (atTop && ev.getRawY() - downY > 2) {
					released = true;
					getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}
				break;
			default:
				break;
		}
		// Until released, the parent may not intercept, so the list keeps its own vertical
		// scrolling.
		getParent().requestDisallowInterceptTouchEvent(!released);
		return super.dispatchTouchEvent(ev);
	}
}
