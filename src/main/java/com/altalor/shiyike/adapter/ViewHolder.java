/*
 * Pairs a row view with a cache of its child views. The holder is stored as the row's tag, so get
 * can find it again when the list recycles the row. getView looks each child up once by id and
 * answers later calls from the SparseArray.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder for CommonAdapter: inflates the row once, caches its child views by id and keeps
 * the position of the item it shows now.
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
		mPosition = position;
	}

	/** Reuses the holder of convertView (updating its position) or inflates a new row. */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A view without a ViewHolder tag, such as one inflated elsewhere, is not reused; a new
		// row is inflated instead.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Updated because a recycled row now shows a different item.
		holder.mPosition = position;
		return holder;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id is cached as null, which the next call treats as not cached, so it is
			// looked up again.
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}
}
