/*
 * Binds a list of order line items to rows of item_order_detail, showing each item's name,
 * description, price, amount and quantity as text. The constructor copies the given items into its
 * own list and stores the type flag. getView then reads only from that copy, and reuses inflated
 * rows through a holder kept in the view's tag.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.OrderDetail;

import java.util.ArrayList;

public class OrderDetailListAdapter extends BaseAdapter {

	/**
	 * This is a private copy, so items added to or removed from the caller's list after
	 * construction never appear here.
	 */
	ArrayList<OrderDetail> list = new ArrayList<OrderDetail>();
	private LayoutInflater inflater;
	int mType = 0;

	public OrderDetailListAdapter(Context context,ArrayList<OrderDetail> products, int type) {
		
		inflater = LayoutInflater.from(context);
		 // addAll throws NullPointerException when products is null, so callers must pass a list,
		 // even if it is empty.
		 list.addAll(products);
		 mType = type;
		
	}
	


	@Override
	public int getCount() {
		 return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		viewHolder myHolder ;
		
		if(convertView==null){
			myHolder = new viewHolder();
			convertView = inflater.inflate(R.layout.item_order_detail,null);
			myHolder.sku_name=(TextView)convertView.findViewById(R.id.tv_sku_name);
			myHolder.sku_desc=(TextView)convertView.findViewById(R.id.tv_sku_desc);
			myHolder.sku_price=(TextView)convertView.findViewById(R.id.tv_price);
			myHolder.sku_market_price=(TextView)convertView.findViewById(R.id.tv_market_price);
			myHolder.sku_num=(TextView)convertView.findViewById(R.id.tv_num);
			myHolder.sku_avatar=(ImageView)convertView.findViewById(R.id.iv_avatar);
		
		
			// The holder stored as the tag lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(myHolder);
		}else{
			
			myHolder = (viewHolder) convertView.getTag();
		}
		
		Log.d("","NAME: "+list.get(position).getSkuName());
		
		myHolder.sku_name.setText(list.get(position).getSkuName());
		myHolder.sku_desc.setText(list.get(position).getSkuDesc());
		// String.valueOf keeps numeric values from reaching setText directly, because its int
		// overload expects a resource id.
		myHolder.sku_price.setText(String.valueOf(list
				.get(position).getPrice()));
		myHolder.sku_market_price.setText(String.valueOf(list
				.get(position).getAmount()));
		myHolder.sku_num.setText(String.valueOf(list.get(position).getQuantity()));

		return convertView;
	}
	 
	 class viewHolder{

		 public TextView sku_name;
		 public TextView sku_desc;
		 public TextView sku_price;

		 public TextView sku_market_price;
		 public TextView sku_num;
		 public ImageView sku_avatar;
	 }

}
