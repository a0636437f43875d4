/*
 * Lays every adapter item side by side at its measured width and moves the whole row with
 * scrollTo, so scrolling is the view's own scroll offset and never a child offset. A
 * GestureDetector fed from dispatchTouchEvent decides what a touch is: a horizontal drag, a fling
 * that the Scroller animates through computeScroll, or a tap mapped to a child. mMaxX, set in
 * onLayout, bounds every scroll position. Children are built in onMeasure whenever the view has
 * none, and the data-set observer clears them so the next measure rebuilds them from the adapter.
 */
package com.altalor.shiyike.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Adapter view that puts all its items in one row and scrolls it sideways by drag and fling. A
 * tap on an item calls the item click listener with the item's adapter position. Made for short
 * lists: every item gets its own view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Largest scroll offset: row width plus padding minus view width, never below zero. It stays 0
	 * until the first layout.
	 */
	private int mMaxX;
	/**
	 * True once the current gesture has been taken as a horizontal drag. It is reset on each down.
	 */
	private boolean mScrolling;
	private final Scroller mScroller;
	private final GestureDetector mDetector;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Dropping all children is what makes onMeasure call getView again for every position.
			removeAllViewsInLayout();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling, so the finger holds the row where it is.
				mScroller.forceFinished(true);
				mScrolling = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Only a move more horizontal than vertical claims the gesture; the parent is then
				// asked to stop intercepting. Example: dx 12 with dy 5 starts a drag, while dx 3
				// with dy 9 leaves the event alone.
				if (!mScrolling && Math.abs(dx) > Math.abs(dy)) {
					mScrolling = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mScrolling) {
					// dx is how far the finger moved back since the last event, so adding it to
					// the offset moves the content with the finger.
					scrollTo(clamp(getScrollX() + (int) dx), 0);
				}
				return mScrolling;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (mScrolling) {
					// Velocity is negated because a leftward fling (negative vx) must raise the
					// scroll offset. The fling is bounded to 0..mMaxX.
					mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, mMaxX, 0, 0);
					invalidate();
				}
				return mScrolling;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Touch x is in view coordinates while children sit in content coordinates, so the
				// scroll offset is added before hit-testing. Example: a tap at x 50 with scroll
				// 300 tests 350 and hits the child spanning 300..400.
				int x = (int) e.getX() + getScrollX(), y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						// Child index equals adapter position because children are added in
						// adapter order and never recycled.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Called directly so that setting an adapter, or null, clears the old children at once.
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Selection is not kept by this view. */
	@Override
	public void setSelection(int position) {
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(mMaxX, x));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are built only when none exist, so a data change must remove them first (see
		// mObserver).
		if (getChildCount() == 0 && mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// Views without params get their natural width and full height.
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		int vPad = getPaddingTop() + getPaddingBottom();
		// Children are measured with unlimited width so each takes its natural width. Their height
		// follows the parent spec less vertical padding.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0, totalWidth = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(getChildMeasureSpec(childWidthSpec, 0, lp.width), getChildMeasureSpec(heightMeasureSpec, vPad, lp.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			totalWidth += child.getMeasuredWidth();
		}
		// The wanted width is the whole row's width resolved against the spec. With EXACTLY or
		// AT_MOST the view may come out narrower, and scrolling covers the rest.
		setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), resolveSize(maxHeight + vPad, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Example: children 100, 120 and 80 wide with 10 padding on each side put x at 310, so the
		// total is 320. In a 200-wide view mMaxX is 120.
		mMaxX = Math.max(0, x + getPaddingRight() - (r - l));
		// Re-clamping keeps the offset in range when the content shrinks or the view widens.
		scrollTo(clamp(getScrollX()), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		// While dragging, children get a cancel instead of the real event, so a pressed item drops
		// its press and no click fires. Every touch is consumed, so the detector sees the whole
		// gesture.
		if (mScrolling) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// postInvalidate keeps computeScroll being called until computeScrollOffset returns
			// false.
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}
}
