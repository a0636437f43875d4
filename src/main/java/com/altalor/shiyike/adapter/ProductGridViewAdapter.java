/*
 * Shows child products in a grid, each cell with a name and a square network image, and reports
 * the id of a tapped image to a SendValueIn callback. setGridWidth must be called before cells are
 * bound. It derives the square side imgWidth that getView applies to every image, and until then
 * imgWidth is 0.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.ChildProduct;
import com.altalor.shiyike.lib.volley.ImageUtils;

import java.util.List;

public class ProductGridViewAdapter extends BasicAdapter<ChildProduct> {
	public int width;
	public int imgWidth;
	public ProductGridViewAdapter(Context context, List<ChildProduct> list) {
		super(context, list);
	}
	
	public SendValueIn sendValueIn;
	
	public void setSendValueIn(SendValueIn sendValueIn){
		this.sendValueIn = sendValueIn;
	}

	
	public void setGridWidth(int width){
		this.width = width;
		// Reserves 96 dp and splits the rest over three columns. At width 1080 and density 3.0,
		// dip2px gives 288, so each image is (1080 - 288) / 3 = 264 px.
		imgWidth = (width - dip2px(mContext, 96))/3;
	}

	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if(view == null){
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.product_gridview_item_layout, null);
			viewHolder.productNameTv = (TextView)view.findViewById(R.id.product_name_tv);
			viewHolder.productImg = (NetworkImageView)view.findViewById(R.id.product_img);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		// The size is reapplied on every bind, so recycled cells also follow the current imgWidth.
		ViewGroup.LayoutParams layoutParams =	viewHolder.productImg.getLayoutParams();
		layoutParams.width = imgWidth;
		layoutParams.height = imgWidth;
		viewHolder.productImg.setLayoutParams(layoutParams);
		final ChildProduct childProduct = mlist.get(position);
		// Names of five or more characters start at the left edge, and shorter ones are centred;
		// name must not be null.
		if(childProduct.name.length() >= 5){
			viewHolder.productNameTv.setGravity(Gravity.LEFT);
		}else{
			viewHolder.productNameTv.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		viewHolder.productNameTv.setText(childProduct.name);
		ImageUtils.setNetWorkImageView(viewHolder.productImg, childProduct.avatar, R.drawable.img_home_recom_default, R.drawable.img_home_recom_default);
		// Only the image reacts to taps. Its listener is replaced on each bind, so it reports this
		// cell's id.
		viewHolder.productImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sendValueIn != null){
					sendValueIn.values(childProduct.id);
				}
				
			}
		});
		return view;
	}
	
	final class ViewHolder{
		public TextView productNameTv;
		public NetworkImageView productImg;
	}
	
	public interface SendValueIn{
/**
 * 返回小目录的ｉｄ
 * @param iD
 */
		public void values(String iD);
	}
	public static int dip2px(Context context, float dipValue){ 
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 7 dp at
        // density 1.5 gives 10.5 + 0.5 and returns 11.
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (dipValue * scale + 0.5f); 
    } 
}
