/*
 * Measures the grid with an AT_MOST height so large that GridView sizes itself to all its rows
 * instead of scrolling. This suits a parent that gives unbounded height.
 */
package com.altalor.shiyike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that is as high as all its rows, for use inside a scrolling list row.
 */
public class ItemGridView extends GridView {

	public ItemGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift by 2 keeps the size within the bits a MeasureSpec keeps for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
