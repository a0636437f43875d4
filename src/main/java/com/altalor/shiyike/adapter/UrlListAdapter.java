/*
 * Shows a list of ServerUrl entries, one row per entry with its name, API, pay and image URLs,
 * plus a check box marking the active server. Call setData before the list is shown; getCount
 * returns 0 while the list is null. Ticking a row passes that row's three URLs to
 * NetOper.setServerUrl and redraws the list, so each box's state is recomputed from
 * NetOper.HTTP_PREFIX.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.ServerUrl;
import com.altalor.shiyike.netapi.NetOper;

import java.util.ArrayList;

public class UrlListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Holds the caller's list itself, so changes to it appear after notifyDataSetChanged.
	 */
	ArrayList<ServerUrl> list = null;

	public UrlListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setData(ArrayList<ServerUrl> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (list != null)
			count = list.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Throws if setData has not been called or the position is out of range.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder myHolder;
		// A new row is inflated and its views looked up once; a recycled row reuses the holder
		// stored as its tag.
		if (convertView == null) {
			myHolder = new viewHolder();
			convertView = inflater.inflate(R.layout.item_server_url_detail,
					null);
			myHolder.url_name = (TextView) convertView
					.findViewById(R.id.tv_url_name);
			myHolder.api_url = (TextView) convertView
					.findViewById(R.id.tv_api_value);
			myHolder.pay_url = (TextView) convertView
					.findViewById(R.id.tv_pay_value);
			myHolder.image_url = (TextView) convertView
					.findViewById(R.id.tv_image_value);
			myHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.btn_server_check);
			myHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
						}
					});
			convertView.setTag(myHolder);
		} else {
			myHolder = (viewHolder) convertView.getTag();
		}
		// Cleared before setChecked below, because restoring a recycled row's state would
		// otherwise fire the previous row's listener and apply that row's URLs.
		myHolder.checkBox.setOnCheckedChangeListener(null);
		Log.d("", "NAME: " + list.get(position).getName());
		myHolder.url_name.setText(list.get(position).getName());

		myHolder.api_url.setText(list.get(position).getApiUrl());
		myHolder.pay_url.setText(list.get(position).getPayUrl());
		myHolder.image_url.setText(list.get(position).getImgUrl());
		// Checked when HTTP_PREFIX begins with this row's API URL, so an API URL equal to
		// HTTP_PREFIX gives a checked box.
		if (NetOper.HTTP_PREFIX.startsWith(list.get(position).getApiUrl())) {
			myHolder.checkBox.setChecked(true);
		} else {
			myHolder.checkBox.setChecked(false);
		}
		// Set only after the state is restored, so it reacts to user taps; it applies this row's
		// URLs on both checking and unchecking.
		myHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						NetOper.setServerUrl(list.get(position).getApiUrl(),
								list.get(position).getPayUrl(),
								list.get(position).getImgUrl());
						notifyDataSetChanged();
					}
				});
		return convertView;
	}

	class viewHolder {
		public CheckBox checkBox;
		public TextView url_name;
		public TextView api_url;
		public TextView pay_url;
		public TextView image_url;
	}
}
