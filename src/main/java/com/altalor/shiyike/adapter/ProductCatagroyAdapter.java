/*
 * Shows product categories as rows, each with a group name and a grid of child products built from
 * that category's items. Each bind creates a new ProductGridViewAdapter, passes it the width set
 * through setGridWidth, and registers a callback that opens GoodsListActivity for the tapped
 * child. width is read when a row is bound and groupId when a child is tapped, so both should be
 * set before then.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.activity.GoodsListActivity;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.ProductCatagory;
import com.altalor.shiyike.widget.ItemGridView;

import java.util.List;

public class ProductCatagroyAdapter extends BasicAdapter<ProductCatagory>{
	public int width;
	private int groupId;
	public ProductCatagroyAdapter(Context context, List<ProductCatagory> list) {
		super(context, list);
	}
	
	public void resetList(){
		if(mlist != null){
			// Clears the current list in place; with a null list it does nothing.
			mlist.clear();
		}
	}
	
	public void setList(List<ProductCatagory> list) {
		this.mlist = list;
	}
	
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public void setGridWidth(int width){
		this.width = width;
	}
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.product_cagegory_item_layout, null);
			viewHolder.groupNameTv = (TextView)view.findViewById(R.id.group_name_tv);
			viewHolder.itemGridView = (ItemGridView)view.findViewById(R.id.listview_item_gridview);
			view.setTag(viewHolder);
		}else{
			viewHolder= (ViewHolder) view.getTag();
		}
		
		final ProductCatagory productCatagory = mlist.get(position);
		viewHolder.groupNameTv.setText(productCatagory.name);
		// A new grid adapter is created per bind, so a recycled row never shows the previous
		// category's items.
		ProductGridViewAdapter productGridViewAdapter = new ProductGridViewAdapter(mContext, productCatagory.items);
		productGridViewAdapter.setGridWidth(width);
		viewHolder.itemGridView.setAdapter(productGridViewAdapter);
		productGridViewAdapter.setSendValueIn(new ProductGridViewAdapter.SendValueIn() {
			@Override
			public void values(String productId) {
				Intent intent  = new Intent(mContext, GoodsListActivity.class);
				if(productId != null && !productId.equals("")){
					// Integer.parseInt throws NumberFormatException for a non-numeric id; a null
					// or empty id leaves category_id out.
					intent.putExtra("category_id", Integer.parseInt(productId));
				}
				if(productCatagory.id != null && !productCatagory.id.equals("")){
					// The value is this adapter's groupId, but it is added only when the
					// category's own id is non-empty.
					intent.putExtra("groud_id", groupId);
				}
				// MeApplication.locate is read at tap time, so the extras carry the location
				// current at that moment.
				intent.putExtra("lat", MeApplication.locate.getLat());
				intent.putExtra("lng", MeApplication.locate.getLng());
				mContext.startActivity(intent);
			}
		});
		return view;
	}
	
	final class ViewHolder{
		public TextView groupNameTv;
		public ItemGridView itemGridView;
		
	}

}
