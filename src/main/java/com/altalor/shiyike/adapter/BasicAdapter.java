/*
 * Holds the shared state of list adapters: the context, the item list and an inflater built once
 * from the context. Subclasses supply getView.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: keeps the context, the list and an inflater for subclasses. A null
 * list shows as empty.
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
	protected List<T> mlist;
	protected Context mContext;
	protected LayoutInflater layoutInflater;

	public BasicAdapter(Context context, List<T> list) {
		mContext = context;
		mlist = list;
		layoutInflater = LayoutInflater.from(context);
	}

	/** Swaps the list; callers call notifyDataSetChanged. */
	public void setList(List<T> list) {
		mlist = list;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount this has no null check; a list view asks only for positions below
		// getCount, which is 0 for a null list.
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
