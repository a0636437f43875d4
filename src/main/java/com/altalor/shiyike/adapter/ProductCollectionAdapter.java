/*
 * Shows saved products, each with a promotion tag, name, formatted price, image, and a count with
 * add and reduce buttons. The adapter itself is the click listener for both buttons. getView gives
 * each button a fixed id and the row position as its tag, and onClick switches on that id to call
 * the add or reduce callback with the clicked view. The callback can then read the row position
 * from the view's tag. Counts are not changed here.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.CollectProduct;
import com.altalor.shiyike.lib.volley.ImageUtils;
import com.altalor.shiyike.utils.NumberUtils;

import java.util.List;

public class ProductCollectionAdapter extends BasicAdapter<CollectProduct>
		implements View.OnClickListener {
	public ProductCollectionAdapter(Context context, List<CollectProduct> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectProduct goodsInfo = mlist.get(position);
		final int posi = position;
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.adpter_collection_prodcuts_layout, null);
			holder  = new ViewHolder();
			holder.itemCotainer = (LinearLayout) convertView.findViewById(R.id.item_container);
			holder.imgIcon = (NetworkImageView) convertView.findViewById(R.id.img_icon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvNum = (Button) convertView.findViewById(R.id.btn_cart_num_edit);
			holder.imgReduce = (Button) convertView.findViewById(R.id.btn_cart_reduce);
			holder.imgAdd = (Button) convertView.findViewById(R.id.btn_cart_add);
			holder.product_status = (TextView) convertView.findViewById(R.id.product_status);
			convertView.setTag(holder);
		}else{
			holder  = (ViewHolder) convertView.getTag();
		}
		
		if(TextUtils.isEmpty(goodsInfo.sku.promotionTag)){
			// INVISIBLE rather than GONE keeps the tag's space, so the rest of the row does not
			// shift.
			holder.product_status.setVisibility(View.INVISIBLE);
		}else{
			holder.product_status.setVisibility(View.VISIBLE);
			holder.product_status.setText(goodsInfo.sku.promotionTag);
		}
		// Ids 3 and 1 are what onClick switches on. They replace the layout ids, so later code
		// must reach these buttons through the holder rather than findViewById.
		holder.imgReduce.setId(3);
		// The tag carries the row position, e.g. 4 for the fifth row, so a listener can tell which
		// product was tapped.
		holder.imgReduce.setTag(posi);
		holder.imgAdd.setId(1);
		holder.imgAdd.setTag(posi);
		
		// At zero or below, only the add button shows, with the add-one background; a positive
		// count shows the count and both buttons.
		if(goodsInfo.getCount() <= 0){
			holder.tvNum.setVisibility(View.GONE);
			holder.imgReduce.setVisibility(View.GONE);
			holder.imgAdd.setBackgroundResource(R.drawable.shopping_cart_product_num_add_one);
		}else{
			holder.tvNum.setVisibility(View.VISIBLE);
			holder.imgReduce.setVisibility(View.VISIBLE);
			holder.imgAdd.setBackgroundResource(R.drawable.btn_shopping_cart_product_num_add);
		}
		// One shared listener serves every row, since the id and tag set above carry all the
		// per-row information it needs.
		holder.imgReduce.setOnClickListener(this);
		holder.imgAdd.setOnClickListener(this);

		holder.tvTitle.setText(goodsInfo.sku.name);
		holder.tvPrice.setText(NumberUtils.formatPrice(goodsInfo.sku.price));
		ImageUtils.setNetWorkImageView(holder.imgIcon, goodsInfo.sku.avatar,
				R.drawable.img_loading_gridview,
				R.drawable.img_loading_gridview);
		holder.tvNum.setText(goodsInfo.count+"");
		return convertView;
	}

	class ViewHolder {
		LinearLayout itemCotainer;
		NetworkImageView imgIcon;
		TextView tvTitle;
		TextView tvPrice;
		Button tvNum;
		Button imgReduce;
		Button imgAdd;
		TextView product_status;
	}
	
	public AddLineterInf addLineterInf;
	public ReduceLineterInf reduceLineterInf;

	/**
	 * A null argument is ignored, so a listener once set cannot be cleared through these setters.
	 */
	public void setAddLineterInf(AddLineterInf addLineterInf) {
		if(addLineterInf != null){
			this.addLineterInf = addLineterInf;
		}
	}

	public void setReduceLineterInf(ReduceLineterInf reduceLineterInf) {
		if(reduceLineterInf !=null){
			this.reduceLineterInf = reduceLineterInf;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only the ids 3 and 1 given in getView trigger a callback; clicks from any other view
		// fall to default and do nothing.
		switch (v.getId()) {
		case 3:
			if(reduceLineterInf!=null){
				reduceLineterInf.reduce(v);
			}
			break;
		case 1:
			if(addLineterInf!=null){
				addLineterInf.add(v);
			}
			break;
		default:
			break;
		}
		
	}
	public  interface AddLineterInf{
		public void add(View v);
	}
	public interface ReduceLineterInf{
		public void reduce(View v);
	}
}
