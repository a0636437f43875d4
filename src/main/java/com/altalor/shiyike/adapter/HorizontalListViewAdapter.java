/*
 * Inflates horizontal_list_item for each new cell and keeps its three child views in a Holder tag,
 * so a recycled cell skips the lookups. Each bind sets the title and the price, formatted through
 * NumberUtils.formatPrice. It loads the icon through ImageUtils, passing the same default drawable
 * in both drawable slots.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.altalor.shiyike.R;
import com.altalor.shiyike.lib.volley.ImageUtils;
import com.altalor.shiyike.netapi.typedef.JsBaseDataInfo;
import com.altalor.shiyike.utils.NumberUtils;

import java.util.ArrayList;

/**
 * Cells of a home horizontal strip: image, title and price of each item. Null data shows an
 * empty strip; callers call notifyDataSetChanged after setDatas.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<JsBaseDataInfo> mDatas;

	public HorizontalListViewAdapter(Context context, ArrayList<JsBaseDataInfo> datas) {
		mContext = context;
		mDatas = datas;
	}

	public void setDatas(ArrayList<JsBaseDataInfo> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflated with attachToRoot false: the cell gets layout params from the parent, and
			// the list adds it itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.horizontal_list_item, parent, false);
			holder = new Holder();
			holder.img = (NetworkImageView) convertView.findViewById(R.id.img_list_item);
			holder.title = (TextView) convertView.findViewById(R.id.tv_sku_name);
			holder.price = (TextView) convertView.findViewById(R.id.tv_sku_price);
			convertView.setTag(holder);
		} else {
			// Recycled cells were inflated above and carry a Holder tag.
			holder = (Holder) convertView.getTag();
		}
		JsBaseDataInfo info = mDatas.get(position);
		holder.title.setText(info.getTitle());
		holder.price.setText(NumberUtils.formatPrice(info.getPrice()));
		// Set on every bind, because a recycled cell would otherwise keep the previous item's
		// image.
		ImageUtils.setNetWorkImageView(holder.img, info.getIcon(), R.drawable.img_home_recom_default, R.drawable.img_home_recom_default);
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter.
	 */
	static class Holder {
		NetworkImageView img;
		TextView title;
		TextView price;
	}
}
