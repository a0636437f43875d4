/*
 * Keeps its own scroll listener as the only one ListView sees. It forwards each call to the
 * caller's listener first, then checks whether the list has just come back to the top.
 */
package com.altalor.shiyike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List that tells an OnScroll2TopListener when it is scrolled back to its very top. The scroll
 * listener set by setOnScrollListener still gets every call.
 */
public class SkuListView extends ListView {

	public interface OnScroll2TopListener {
		void scroll2Top();
	}

	private OnScroll2TopListener mTopListener;
	private OnScrollListener mUserListener;
	/**
	 * Starts true, so a first event at the top is not reported.
	 */
	private boolean mAtTop = true;

	public SkuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mUserListener != null) {
					mUserListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				if (mUserListener != null) {
					mUserListener.onScroll(view, first, visibleCount, totalCount);
				}
				// At the top means position 0 is shown with its view not above the top padding.
				// Only the change into that state calls the listener, once per return.
				boolean atTop = first == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
				if (atTop && !mAtTop && mTopListener != null) {
					mTopListener.scroll2Top();
				}
				mAtTop = atTop;
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored rather than passed to ListView, which would replace the forwarding listener.
		mUserListener = l;
	}

	public void setOnScroll2TopListener(OnScroll2TopListener listener) {
		mTopListener = listener;
	}
}
