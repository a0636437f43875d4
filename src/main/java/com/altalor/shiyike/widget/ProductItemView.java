/*
 * Displays one product as a card. The constructor taking a layout resource inflates that layout
 * into this FrameLayout and binds its image, name, description, price and count views, which the
 * show methods then fill; the two XML-style constructors skip that inflation and leave those
 * fields null. The ShoppingProduct is only stored and handed back to callers.
 */
package com.altalor.shiyike.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.ShoppingProduct;
import com.altalor.shiyike.lib.volley.ImageUtils;

public class ProductItemView extends FrameLayout
{
	NetworkImageView img;
	TextView nameView;
	TextView desTv;
	TextView nowPriceTv;
	TextView oldPriceTv;
	TextView productNumTv;

	public ShoppingProduct product;

	public ProductItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProductItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductItemView(Context context, int resource_id) {
		super(context);
		initViews(context, resource_id);
	}

	private void initViews(Context context, int resource_id) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(resource_id, null);
		img = (NetworkImageView) view.findViewById(R.id.product_img);
		nameView = (TextView) view.findViewById(R.id.product_name_tv);
		desTv = (TextView) view.findViewById(R.id.product_des_tv);
		nowPriceTv = (TextView) view.findViewById(R.id.now_price_tv);
		oldPriceTv = (TextView) view.findViewById(R.id.old_price_tv);
		productNumTv = (TextView) view.findViewById(R.id.product_num_tv);
		addView(view);
	}

	public void setProduct(ShoppingProduct product)
	{
		this.product = product;
	}

	public void showImg(String url)
	{
		ImageUtils.setNetWorkImageView(this.img, url, R.drawable.img_home_recom_default, R.drawable.img_home_recom_default);
	}

	public void showName(String name)
	{
		// Empty or null text is ignored, so the name shown before stays.
		if (!TextUtils.isEmpty(name))
			nameView.setText(name);
	}

	public void showDes(String des)
	{
		if (!TextUtils.isEmpty(des))
			desTv.setText(des);
	}

	public void showOldPrice(String oldprice)
	{
		if (!TextUtils.isEmpty(oldprice))
		{
			oldPriceTv.getPaint().setColor(Color.parseColor("#666666"));
			// setFlags replaces every paint flag, anti-aliasing included, so anti-aliasing is
			// turned back on after it.
			oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中间的横线
			oldPriceTv.getPaint().setAntiAlias(true);
			oldPriceTv.setText("¥" + oldprice);

		}
	}

	public void showNowPrice(String nowPrice)
	{
		if (!TextUtils.isEmpty(nowPrice))
			nowPriceTv.setText("¥" + nowPrice);
	}

	public void showNum(String productNum)
	{
		// Unlike the other setters this one has no empty check; a null count shows as "xnull"
		// through string concatenation.
		productNumTv.setText("x" + productNum);
	}

	public ShoppingProduct getProduct()
	{
		return product;
	}

}
