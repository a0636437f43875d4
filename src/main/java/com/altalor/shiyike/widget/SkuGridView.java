/*
 * Wraps the caller's adapter in WrapAdapter, which maps headers, items and footers onto one cell
 * grid. The first cell of a header or footer row gets the full-width holder; the other cells of
 * that row, and the cells after the last item, get blanks. The column count is only known after
 * GridView measures, so onMeasure pushes a changed count into the wrapper and reloads, since every
 * position mapping depends on it. The listener installed in the constructor stays the only one
 * GridView sees.
 */
package com.altalor.shiyike.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Grid with header and footer views that each fill a whole row. Adapter positions count every
 * header as numColumns cells, then the items, then blank cells up to the end of the last item row,
 * then numColumns cells per footer; so with one header and 2 columns the first item is position 2.
 * It tells an OnGridScroll2TopListener when it is scrolled back to its very top; the scroll
 * listener set by setOnScrollListener still gets every call.
 */
public class SkuGridView extends GridView {

	public interface OnGridScroll2TopListener {
		void scroll2Top();
	}

	/**
	 * A header or footer: the caller's view, the data returned for its row, whether its row can be
	 * clicked, and the holder that stretches it across the grid.
	 */
	private static class FixedView {
		View view;
		Object data;
		boolean selectable;
		FrameLayout container;
	}

	private final ArrayList<FixedView> mHeaders = new ArrayList<FixedView>();
	private final ArrayList<FixedView> mFooters = new ArrayList<FixedView>();
	private WrapAdapter mWrap;
	private OnGridScroll2TopListener mTopListener;
	private OnScrollListener mUserListener;
	/**
	 * Starts true, so the first scroll event at the top does not count as a return to it.
	 */
	private boolean mAtTop = true;

	public SkuGridView(Context context, AttributeSet attrs) {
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
				// At the top means position 0 is shown and its view is not above the top padding;
				// an empty grid counts as at the top.
				boolean atTop = first == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
				// Only the change from not-at-top to at-top fires, so the listener gets one call
				// per return.
				if (atTop && !mAtTop && mTopListener != null) {
					mTopListener.scroll2Top();
				}
				mAtTop = atTop;
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mUserListener = l;
	}

	public void setOnGridScroll2TopListener(OnGridScroll2TopListener listener) {
		mTopListener = listener;
	}

	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	public void addHeaderView(View v, Object data, boolean isSelectable) {
		// Headers may be added before or after setAdapter. changed reloads only when a wrapper
		// exists, and getCount reads the lists on every call.
		mHeaders.add(fixedView(v, data, isSelectable));
		changed();
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		mFooters.add(fixedView(v, data, isSelectable));
		changed();
	}

	public boolean removeFooterView(View v) {
		for (int i = 0; i < mFooters.size(); i++) {
			if (mFooters.get(i).view == v) {
				mFooters.remove(i);
				changed();
				return true;
			}
		}
		return false;
	}

	private FixedView fixedView(View v, Object data, boolean isSelectable) {
		FixedView fixed = new FixedView();
		fixed.view = v;
		fixed.data = data;
		fixed.selectable = isSelectable;
		fixed.container = new FullWidthLayout(getContext());
		// The holder becomes the view's parent, so the view must not already have one.
		fixed.container.addView(v);
		return fixed;
	}

	private void changed() {
		if (mWrap != null) {
			mWrap.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrap != null) {
			// The old wrapper's registration is dropped so it stops forwarding the previous
			// adapter's changes.
			mWrap.mAdapter.unregisterDataSetObserver(mWrap.mObserver);
		}
		// Each adapter gets a new wrapper, which registers itself on that adapter.
		mWrap = adapter == null ? null : new WrapAdapter(adapter);
		super.setAdapter(mWrap);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is known only after measuring; positions depend on it.
		if (mWrap != null && getNumColumns() > 0 && getNumColumns() != mWrap.mColumns) {
			mWrap.mColumns = getNumColumns();
			mWrap.notifyDataSetChanged();
		}
	}

	/** Header or footer holder that takes the grid's whole inner width. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The grid's measured width less its padding, never negative. A holder therefore spans
			// the whole inner row even though it sits in one column.
			int width = Math.max(0, SkuGridView.this.getMeasuredWidth() - SkuGridView.this.getPaddingLeft()
					- SkuGridView.this.getPaddingRight());
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** Empty cell as high as the first cell of its row (the grid takes a row's height from its last cell). */
	private static class BlankCell extends View {
		private final View mRowStart;

		BlankCell(Context context, View rowStart) {
			super(context);
			mRowStart = rowStart;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Height comes from the view last given for a row's first cell when this blank was
			// made, or 0 if there was none.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					mRowStart == null ? 0 : mRowStart.getMeasuredHeight());
		}
	}

	private class WrapAdapter extends BaseAdapter {
		final ListAdapter mAdapter;
		/**
		 * Starts from the grid's count, or 1 while that count is not yet positive. onMeasure
		 * updates it.
		 */
		int mColumns = Math.max(1, getNumColumns());
		/** The view last given for the first cell of a row. */
		View mRowStart;
		final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Changes in the caller's adapter are passed on, so the grid reloads through the
				// wrapper.
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		WrapAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			adapter.registerDataSetObserver(mObserver);
		}

		private int headerCells() {
			return mHeaders.size() * mColumns;
		}

		/** Items plus the blank cells that fill the last item row. */
		private int itemCells() {
			// Rounds the item count up to whole rows. Example: 5 items in 3 columns give (5+2)/3*3
			// = 6 cells, one of them blank; 0 items give 0 cells.
			return (mAdapter.getCount() + mColumns - 1) / mColumns * mColumns;
		}

		/** The header or footer whose row holds this position, or null for an item cell. */
		private FixedView fixedAt(int position) {
			if (position < headerCells()) {
				// Example: with 2 headers and 3 columns, positions 0..2 are header 0 and 3..5 are
				// header 1.
				return mHeaders.get(position / mColumns);
			}
			int p = position - headerCells() - itemCells();
			// Positions past the item cells fall into footer rows. A negative p is an item or
			// blank cell, so null is returned.
			return p >= 0 ? mFooters.get(p / mColumns) : null;
		}

		@Override
		public int getCount() {
			return headerCells() + itemCells() + mFooters.size() * mColumns;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			FixedView fixed = fixedAt(position);
			if (fixed != null) {
				// Only the first cell of a selectable header or footer row can be clicked; the
				// blanks beside it cannot.
				return fixed.selectable && position % mColumns == 0;
			}
			int item = position - headerCells();
			// Trailing blank cells are never enabled.
			return item < mAdapter.getCount() && mAdapter.isEnabled(item);
		}

		@Override
		public Object getItem(int position) {
			FixedView fixed = fixedAt(position);
			if (fixed != null) {
				return fixed.data;
			}
			int item = position - headerCells();
			return item < mAdapter.getCount() ? mAdapter.getItem(item) : null;
		}

		@Override
		public long getItemId(int position) {
			int item = position - headerCells();
			// Header, footer and blank cells have the id -1.
			return fixedAt(position) == null && item < mAdapter.getCount() ? mAdapter.getItemId(item) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int item = position - headerCells();
			if (fixedAt(position) != null || item >= mAdapter.getCount()) {
				// Fixed rows and blanks use the list views' ignored type, so they are never
				// recycled into the caller's adapter as convertView.
				return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			}
			return mAdapter.getItemViewType(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FixedView fixed = fixedAt(position);
			int item = position - headerCells();
			View view;
			// The holder goes only in a row's first cell, since a view can have one parent. The
			// other cells of that row are blanks.
			if (fixed != null && position % mColumns == 0) {
				view = fixed.container;
			} else if (fixed == null && item < mAdapter.getCount()) {
				view = mAdapter.getView(item, convertView, parent);
			} else {
				// Blanks are made new each time and never become mRowStart themselves.
				return new BlankCell(parent.getContext(), mRowStart);
			}
			// This record of the row's first cell is what a new BlankCell reads for its height.
			if (position % mColumns == 0) {
				mRowStart = view;
			}
			return view;
		}
	}
}
