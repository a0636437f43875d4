/*
 * Shows a list of orders. Each row has its date, status label, item count, receivable amount, and
 * one nested view per product. Each row also has up to two action buttons, whose visibility and
 * text depend on the pair of status and payStatus. Clicks on those buttons are not handled here:
 * goTv forwards the order's fields to an OperateInteface and checkLogicsTv to an
 * OtherOperateInteface, each set by the owner and skipped while null. showProduct fills each
 * nested product view and computes the shown price from string fields.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.ProductStatusInfo;
import com.altalor.shiyike.bean.ShoppingProduct;
import com.altalor.shiyike.utils.NumberUtils;
import com.altalor.shiyike.widget.ProductItemView;

import java.util.List;

public class OrderListAdapter extends BasicAdapter<ProductStatusInfo>{
	/**
	 * This is overwritten on every getView call, so it holds the id of the row bound most
	 * recently, not of any chosen row.
	 */
	public String id;
	OperateInteface operateInteface;
	OtherOperateInteface otherOperateInteface;
	
	
	public void setOperateInteface(OperateInteface i) {
		this.operateInteface = i;
	}

	public void setOtherOperateInteface(OtherOperateInteface i) {
		this.otherOperateInteface = i;
	}

	public OrderListAdapter(Context context, List<ProductStatusInfo> list) {
		super(context, list);
	}
	
	public void setList(List<ProductStatusInfo> list) {
		// This only swaps the list reference; nothing here calls notifyDataSetChanged, so the
		// caller must refresh the view.
		mlist = list;
	}

	@Override
	public View getView(int position, View parentView, ViewGroup parent) {
		ViewHelper viewHelper;
		if (parentView == null) {
			viewHelper = new ViewHelper();
			parentView = layoutInflater.inflate(R.layout.obligation_list_item_layout, null);
			viewHelper.orderDateTv = (TextView)parentView.findViewById(R.id.order_date_tv);
			viewHelper.orderStatusTv = (TextView)parentView.findViewById(R.id.order_status_tv);
			viewHelper.productContainer = (LinearLayout)parentView.findViewById(R.id.product_container);
			viewHelper.productAllMoneyTv = (TextView)parentView.findViewById(R.id.product_all_money_tv);
			viewHelper.productNumtView = (TextView)parentView.findViewById(R.id.has_order_pro_num_tv);
			viewHelper.goTv = (TextView)parentView.findViewById(R.id.go_tv);
			viewHelper.checkLogicsTv = (TextView)parentView.findViewById(R.id.check_logistics_tv);
			viewHelper.statusRelative = (RelativeLayout)parentView.findViewById(R.id.status_relative);
			
			parentView.setTag(viewHelper);
		}else{
			viewHelper = (ViewHelper)parentView.getTag();
		}
		
		// Captured as final so the click listeners created below report this order, even after the
		// row view is later recycled, because the listeners are replaced on every bind.
		final ProductStatusInfo  productStatusInfo = mlist.get(position);
		id = productStatusInfo.id;
		viewHelper.orderDateTv.setText("订单日期："+productStatusInfo.createTime);
		
		// items must be non-null; its size gives the count, e.g. three items show 共3件商品.
		viewHelper.productNumtView.setText("共"+productStatusInfo.items.size()+"件商品");
		viewHelper.productAllMoneyTv.setText(productStatusInfo.receivableAmount+"");
		
		// Codes outside the listed ones hit default and leave the label untouched, so a recycled
		// row keeps the previous order's status text in that case.
		switch (productStatusInfo.status) {
		case 100:
			viewHelper.orderStatusTv.setText("下单中");
			break;
		case 210:
			viewHelper.orderStatusTv.setText("备货中");
			break;
		case 220:
			viewHelper.orderStatusTv.setText("已备货");
			break;
		case 400:
			viewHelper.orderStatusTv.setText("已发货");
			break;
		case 600:
			viewHelper.orderStatusTv.setText("已收货");
			break;
		case 810:
			viewHelper.orderStatusTv.setText("退货中");
			break;
		case 820:
			viewHelper.orderStatusTv.setText("已退货");
			break;
		case 900:
			viewHelper.orderStatusTv.setText("已完成");
			break;
		case 920:
			viewHelper.orderStatusTv.setText("已取消");
			break;
		default:
			break;
		}
		
		// The branches are tested in order. Status 100 with payStatus 100 shows both buttons.
		// payStatus 900 with status 100, 210, 220, 600 or 900 shows only checkLogicsTv. Status 400
		// with payStatus 900 shows both. Any other pair, such as status 400 with payStatus 100,
		// hides the whole bar.
		if (productStatusInfo.status == 100 && productStatusInfo.payStatus == 100) { //下单中  未付款
			viewHelper.statusRelative.setVisibility(View.VISIBLE);
  			viewHelper.checkLogicsTv.setVisibility(View.VISIBLE);
  			viewHelper.checkLogicsTv.setText("取消订单");
  			viewHelper.goTv.setVisibility(View.VISIBLE);
  			viewHelper.goTv.setText("去支付");
			
		}else if (productStatusInfo.payStatus == 900 && (productStatusInfo.status == 100 || productStatusInfo.status == 210 || productStatusInfo.status == 220
				|| productStatusInfo.status == 600 || productStatusInfo.status == 900))   // 备货中 、下单中 已备货 已收货已完成 且 已付款 
		{
  			viewHelper.statusRelative.setVisibility(View.VISIBLE);
  			viewHelper.checkLogicsTv.setVisibility(View.VISIBLE);
  			viewHelper.goTv.setVisibility(View.GONE);
  			viewHelper.checkLogicsTv.setText("查看物流");
		} else if (productStatusInfo.status == 400 && productStatusInfo.payStatus == 900){  //已发货且已支付
  			viewHelper.statusRelative.setVisibility(View.VISIBLE);
  			viewHelper.goTv.setVisibility(View.VISIBLE);
  			viewHelper.goTv.setText("确认收货");
  			viewHelper.checkLogicsTv.setVisibility(View.VISIBLE);
  			viewHelper.checkLogicsTv.setText("查看物流");
  			
		}else {
  			viewHelper.statusRelative.setVisibility(View.GONE);
  			viewHelper.goTv.setVisibility(View.GONE);
  			viewHelper.checkLogicsTv.setVisibility(View.GONE);
		}
		
		
		// Listeners are set on every bind, so a recycled button always reports the order now shown
		// in its row.
		viewHelper.goTv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(operateInteface !=null){
					// The last argument is totalAmount plus freightAmount, e.g. 50.0 and 8.0 pass
					// 58.0. productStatusInfo.number is passed as orderSn.
					operateInteface.oparate(productStatusInfo.status,
							productStatusInfo.payStatus, productStatusInfo.id,
							productStatusInfo.storeId, productStatusInfo.number,
							productStatusInfo.receivableAmount,
							productStatusInfo.discountAmount,
							(productStatusInfo.totalAmount
									+ productStatusInfo.freightAmount));
				}
				
			}
			
		});
		
		
		viewHelper.checkLogicsTv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(otherOperateInteface !=null){
					otherOperateInteface.otheroparate(productStatusInfo.status,
							productStatusInfo.payStatus, productStatusInfo.id,
							productStatusInfo.receivableAmount,
							productStatusInfo.discountAmount);
				}
				
			}
			
		});
		
		
		
		
		int childsize = productStatusInfo.items.size();
		// A recycled row still holds the previous order's product views, so they are removed
		// before new ones are added; without this, items would pile up across binds.
		if(viewHelper.productContainer.getChildCount() > 0){
			viewHelper.productContainer.removeAllViews();
		}
		
		if (childsize > 0){
			viewHelper.productContainer.setVisibility(View.VISIBLE);
			// A fresh ProductItemView is built for each item on every bind, and nothing is reused
			// between binds.
			for(int i =0; i< childsize; i++){
				ProductItemView productItemView = new ProductItemView(mContext, R.layout.obligation_product_item_layout);
				viewHelper.productContainer.addView(productItemView);
				showProduct(productItemView, productStatusInfo.items.get(i));
			}
		}else{
			viewHelper.productContainer.setVisibility(View.GONE);
		}
		
		
		
		return parentView;
	}
	
	private void showProduct(ProductItemView productItemView,ShoppingProduct product) {
		productItemView.showImg(product.skuAvatar);
		productItemView.showName(product.skuName);
		productItemView.showDes(product.desc);
		// price and discountAmount are strings and must parse as doubles, or this throws. The
		// result shows two decimals, e.g. "20.00" minus "5.50" shows "14.50".
		productItemView.showNowPrice(NumberUtils.formatPriceWithoutCoin(Double.parseDouble(product.price)-Double.parseDouble(product.discountAmount)));
		// Unlike the current price, this is plain double-to-String conversion, so "20" shows as
		// "20.0", not "20.00".
		productItemView.showOldPrice((Double.parseDouble(product.price))+"");
		productItemView.showNum(product.quantity);
	}
	
	class ViewHelper{
		TextView orderDateTv;
		TextView orderNumTv;
		TextView orderStatusTv;
		LinearLayout productContainer;
		TextView productAllMoneyTv;
		TextView productNumtView;
		TextView goTv;
		TextView checkLogicsTv;
		RelativeLayout statusRelative;
	}

	public interface OperateInteface {
		/**
		 * orderSn carries the order's number field, and totalAmount carries the sum of total and
		 * freight, as passed by the goTv listener in getView.
		 */
		public void oparate(int status, int payStatus, String orderId,
				String storeId, String orderSn, double receivableAmount,
				double discountAmount, double totalAmount);
	}

	public interface OtherOperateInteface {
		/**
		 * This receives the same order fields as OperateInteface, without storeId, orderSn and the
		 * total.
		 */
		public void otheroparate(int status, int payStatus, String orderId,
				double receivableAmount, double discountAmount);
	}
}
