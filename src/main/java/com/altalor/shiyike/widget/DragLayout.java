/*
 * Lays out both pages at full size, one under the other, and switches between them by scrolling
 * this layout by its own height. dispatchTouchEvent sees every move before the children do. When a
 * page-change drag starts, it sends the children ACTION_CANCEL and then moves the scroll with the
 * finger. On release, settle picks a page and animates there with the Scroller, driven by
 * computeScroll; a listener is called only when the page changes.
 */
package com.altalor.shiyike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.altalor.shiyike.R;

/**
 * Two pages stacked vertically, each as high as this layout: child R.id.first above R.id.second.
 * Dragging up once page 1 can scroll no further shows page 2; dragging down once page 2 is at
 * its top goes back. The drag is taken in dispatchTouchEvent, so scroll children that forbid
 * interception cannot keep it.
 */
public class DragLayout extends ViewGroup {

	public interface ShowNextPageNotifier {
		void onDragNext();
	}

	public interface ShowFirstPageNotifier {
		void onFirstPage();
	}

	private static final int DURATION = 300;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private View mFirst, mSecond;
	private ShowNextPageNotifier mNextListener;
	private ShowFirstPageNotifier mFirstListener;
	private boolean mEnableDrag = true;
	/**
	 * The page shown, or the page being animated to once settle has run.
	 */
	private boolean mOnSecond;
	private boolean mDragging;
	private float mDownY, mLastY;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEnableDrag(boolean enable) {
		mEnableDrag = enable;
	}

	public void setNextPageListener(ShowNextPageNotifier listener) {
		mNextListener = listener;
	}

	public void setFirstPageListener(ShowFirstPageNotifier listener) {
		mFirstListener = listener;
	}

	/** Back to page 1 at once. */
	public void resetDragLayout(Context context) {
		// Stopping the animation first keeps computeScroll from scrolling back after the jump.
		mScroller.abortAnimation();
		mDragging = false;
		scrollTo(0, 0);
		if (mOnSecond) {
			mOnSecond = false;
			if (mFirstListener != null) {
				mFirstListener.onFirstPage();
			}
		}
	}

	/** Animates back to page 1. */
	public void smoothToTop() {
		settle(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFirst = findViewById(R.id.first);
		mSecond = findViewById(R.id.second);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		// Both children get exactly this layout's size, whatever their own layout parameters ask
		// for.
		int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(ws, hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		if (mFirst != null) {
			mFirst.layout(0, 0, w, h);
		}
		if (mSecond != null) {
			// Page 2 starts one height below, so a scroll of h shows it.
			mSecond.layout(0, h, w, 2 * h);
		}
		// Only when idle does layout snap the scroll to the current page, for example after a
		// height change; during a drag or animation the scroll is left alone.
		if (!mDragging && mScroller.isFinished()) {
			scrollTo(0, mOnSecond ? h : 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = mLastY = y;
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && mEnableDrag && mScroller.isFinished() && mFirst != null && mSecond != null) {
					float dy = y - mDownY;
					// On page 1, the finger must have moved up more than the slop since down, the
					// last move must be upward, and nothing in page 1 can scroll further down;
					// page 2 mirrors this downward with canScroll(-1). With a slop of 24, a down
					// at 500 and y at 470, dy is -30, which qualifies.
					if (!mOnSecond && dy < -mTouchSlop && y < mLastY && !canScroll(mFirst, 1)
							|| mOnSecond && dy > mTouchSlop && y > mLastY && !canScroll(mSecond, -1)) {
						mDragging = true;
						// The children get a cancel copy of this event so they drop any press or
						// scroll they started.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
				}
				if (mDragging) {
					// The scroll follows the finger 1:1, so a 20 px upward move adds 20, and it
					// stays between 0 and the height.
					int target = getScrollY() - (int) (y - mLastY);
					scrollTo(0, Math.max(0, Math.min(getHeight(), target)));
					mLastY = y;
					// Returning here keeps all further moves from the children.
					return true;
				}
				mLastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mDragging = false;
					// Distance moved away from the page the drag began on.
					int moved = mOnSecond ? getHeight() - getScrollY() : getScrollY();
					// A switch needs more than a sixth of the height: 200 px for a 1200 px layout.
					boolean switchPage = moved > getHeight() / 6;
					// On page 1, a switch settles to page 2 and no switch settles back to page 1;
					// on page 2 it is the reverse.
					settle(mOnSecond != switchPage);
					return true;
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** True when v, or a shown view inside it, can still scroll in that direction. */
	private boolean canScroll(View v, int direction) {
		// Hidden views are skipped, so a scrollable but invisible list does not block the page
		// change.
		if (!v.isShown()) {
			return false;
		}
		if (v.canScrollVertically(direction)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScroll(group.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}

	private void settle(boolean toSecond) {
		// Listeners fire only on an actual page change; returning to the same page after a short
		// drag calls nothing.
		boolean changed = toSecond != mOnSecond;
		mOnSecond = toSecond;
		int target = toSecond ? getHeight() : 0;
		mScroller.abortAnimation();
		// Animates from the current scroll to the chosen page in DURATION ms; computeScroll
		// applies each step.
		mScroller.startScroll(0, getScrollY(), 0, target - getScrollY(), DURATION);
		invalidate();
		if (!changed) {
			return;
		}
		if (toSecond && mNextListener != null) {
			mNextListener.onDragNext();
		} else if (!toSecond && mFirstListener != null) {
			mFirstListener.onFirstPage();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			// Requests another frame so that computeScroll runs until the Scroller finishes.
			postInvalidate();
		}
	}
}
