/*
 * Shows one order's detail for the id passed in the Intent extra "id", and offers actions chosen
 * by its status and payStatus pair. getDetail parses the reply into the address fields and
 * orderDetailBean on the callback thread. Then, on the main thread, it fills the status label, the
 * two action texts, one ProductItemView per item, and the amounts and times. The click handlers
 * branch on the same status/payStatus pairs as the display branches: cancel or confirm receipt,
 * and pay or view logistics. A successful cancel or confirm sets a result code and reloads the
 * detail.
 */
package com.altalor.shiyike.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.OrderDetailBean;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IBaseListener;
import com.altalor.shiyike.netapi.typedef.JsResponseInfo;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.NumberUtils;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;
import com.altalor.shiyike.widget.ProductItemView;

public class OrderDetailActivity extends BaseActivity {

	private TextView mStatusTextView = null;
	private TextView mOperateTv = null;
	private TextView receieveUserNameTv = null;
	private TextView mPhoneTv = null;
	private TextView mReceieveAddressTv = null;
	private TextView mChargeTv = null;
	private TextView mRealChargeTv = null;
	/**
	 * The address, phone and receiverName fields start empty and are filled from addressInfo. A
	 * later reply without addressInfo keeps the values from the previous load.
	 */
	private String address = "";
	private String phone = "";
	private String receiverName = "";
	private TextView orderNumTv;
	private TextView orderCreateTimeTv;
	private TextView orderPayTimeTv;
	private TextView orderSendTimeTv;
	private Button connactBtn;
	private RelativeLayout mOperateLayout;
	private TextView mCheckOrderLogiticsTv;
	private LinearLayout mProductContainerLayout;
	private OrderDetailBean orderDetailBean;
	private int orderStatus;
	/**
	 * Order id as a string from the Intent. It is used for every request and parsed to an Integer
	 * for the logistics screen.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);

		id = getIntent().getStringExtra("id");

		initViews();

		getDetail(id);
	}

	@Override
	public void finishActivity(View view) {
		finish();
	}

	@Override
	public void initViews() {
		mStatusTextView = (TextView) findViewById(R.id.order_status_tv);
		mOperateTv = (TextView) findViewById(R.id.oprate_tv);
		mCheckOrderLogiticsTv = (TextView) findViewById(R.id.check_order_logitics_tv);
		receieveUserNameTv = (TextView) findViewById(R.id.receieve_user_name_tv);
		mPhoneTv = (TextView) findViewById(R.id.user_phone_tv);
		mReceieveAddressTv = (TextView) findViewById(R.id.receieve_address_name_tv);
		mChargeTv = (TextView) findViewById(R.id.take_price);
		mRealChargeTv = (TextView) findViewById(R.id.give_pay_tv);
		orderNumTv = (TextView) findViewById(R.id.order_num_tv);
		orderCreateTimeTv = (TextView) findViewById(R.id.order_create_time_tv);
		orderPayTimeTv = (TextView) findViewById(R.id.order_pay_time_tv);
		orderSendTimeTv = (TextView) findViewById(R.id.order_send_time_tv);
		connactBtn = (Button) findViewById(R.id.connact_service_btn);
		mOperateLayout = (RelativeLayout) findViewById(R.id.operate_rel);
		mProductContainerLayout = (LinearLayout) findViewById(R.id.prodcut_container_layout);

		// Read from extra "s", with -1 when the extra is absent.
		orderStatus = getIntent().getIntExtra("s", -1);

		mOperateTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing to act on until a detail has arrived.
				if (orderDetailBean == null) {
					return;
				}
				// The pair 100/100 maps to cancel and 400/900 to confirm receipt, matching the
				// texts getDetail sets on this view; any other pair does nothing.
				if (orderDetailBean.status == 100 && orderDetailBean.payStatus == 100) {
					cancleOrder(orderDetailBean.id);
				} else if (orderDetailBean.status == 400 && orderDetailBean.payStatus == 900) {
					confirmHasGetGoods(orderDetailBean.id);
				}
			}
		});
		mCheckOrderLogiticsTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderDetailBean == null) {
					return;
				}
				if (orderDetailBean.status == 100 && orderDetailBean.payStatus == 100) {
					Intent intent = new Intent(OrderDetailActivity.this, PayActivity.class);
					intent.putExtra("order_id", orderDetailBean.id);
					intent.putExtra("order_store_id", orderDetailBean.storeId);
					intent.putExtra("order_number", orderDetailBean.number);
					intent.putExtra("order_receivable_amount", orderDetailBean.receivableAmount);
					intent.putExtra("order_discount", orderDetailBean.discountAmount);
					// The income amount extra is totalAmount plus freightAmount.
					intent.putExtra("order_income_amount", orderDetailBean.totalAmount + orderDetailBean.freightAmount);
					startActivity(intent);
				} else if ((orderDetailBean.status == 100 || orderDetailBean.status == 210 || orderDetailBean.status == 220 || orderDetailBean.status == 400 || orderDetailBean.status == 900 || orderDetailBean.status == 600)
						&& orderDetailBean.payStatus == 900) {
					Intent intent = new Intent(OrderDetailActivity.this, LogisticsStatusActivity.class);
					// new Integer parses the string id and throws NumberFormatException if it is
					// not numeric.
					intent.putExtra("id", new Integer(id));
					intent.putExtra("type", 0);
					startActivity(intent);
				}
			}
		});
		connactBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
				// ACTION_CALL dials directly and needs the CALL_PHONE permission at runtime.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

	}

	@Override
	public void initDatas() {
	}

	public void confirmHasGetGoods(final String id) {
		NetApi.getInstance().comfirmHasReceieveGoods(id, new IBaseListener() {
			@Override
			public void onInfoGot(int code, JsResponseInfo response, final String decData) {
				ThreadUtil.runAtMain(new Runnable() {
					@Override
					public void run() {
						// Only a decoded reply equal to Constants.trueStr counts as success; any
						// other reply shows nothing.
						if (decData != null && decData.equals(Constants.trueStr)) {
							ToastUtil.show("操作成功");
							// Returns OrderListActivity.RESULT_CODE to the starting activity, and
							// the reload then redraws the screen with the new status.
							setResult(OrderListActivity.RESULT_CODE, null);
							getDetail(id);
						}
					}

				});
			}
		});
	}

	public void cancleOrder(final String id) {
		NetApi.getInstance().cancelOrder(id, new IBaseListener() {
			@Override
			public void onInfoGot(int code, JsResponseInfo response, final String decData) {
				ThreadUtil.runAtMain(new Runnable() {
					@Override
					public void run() {
						if (decData != null && decData.equals(Constants.trueStr)) {
							ToastUtil.show("操作成功");
							setResult(OrderListActivity.RESULT_CODE, null);
							getDetail(id);
						}
					}

				});
			}
		});
	}

	public void getDetail(String id) {
		NetApi.getInstance().requestOrderDetail(id, new IBaseListener() {
			@Override
			public void onInfoGot(int code, JsResponseInfo response, String decData) {
				// Parsing runs on the callback thread; only the view updates below are posted to
				// the main thread.
				JSONObject obj = JSONObject.parseObject(decData);
				// A failed or empty reply leaves the screen as it is.
				if (obj == null) {
					return;
				}
				if (obj.getString("addressInfo") != null) {
					String infoString = obj.getString("addressInfo");
					// addressInfo is skipped when it is absent, empty, or the literal text "null".
					if (!infoString.equals("null") && !infoString.equals("")) {
						JSONObject jsonObject = JSONObject.parseObject(infoString);
						address = jsonObject.getString("address");
						phone = jsonObject.getString("mobile");
						receiverName = jsonObject.getString("receiverName");
					}
				}
				// The whole reply is parsed a second time, this time into the bean that the click
				// handlers and the view code read.
				orderDetailBean = JSONObject.parseObject(decData, OrderDetailBean.class);
				ThreadUtil.runAtMain(new Runnable() {

					@Override
					public void run() {
						// A status with no case leaves the label text as it was.
						switch (orderDetailBean.status) {
						case 100:
							mStatusTextView.setText("下单中");
							break;
						case 210:
							mStatusTextView.setText("备货中");
							break;
						case 220:
							mStatusTextView.setText("已备货");
							break;
						case 400:
							mStatusTextView.setText("已发货");
							break;
						case 600:
							mStatusTextView.setText("已收货");
							break;
						case 810:
							mStatusTextView.setText("退货中");
							break;
						case 820:
							mStatusTextView.setText("已退货");
							break;
						case 900:
							mStatusTextView.setText("已完成");
							break;
						case 920:
							mStatusTextView.setText("已取消");
							break;
						default:
							break;
						}

						// These branches choose which action texts appear; any pair not listed
						// hides the whole operation row.
						if (orderDetailBean.status == 100 && orderDetailBean.payStatus == 100) {
							mOperateLayout.setVisibility(View.VISIBLE);
							mOperateTv.setText("取消订单");
							mCheckOrderLogiticsTv.setVisibility(View.VISIBLE);
							mCheckOrderLogiticsTv.setText("去支付");
						} else if ((orderDetailBean.status == 100 || orderDetailBean.status == 210 || orderDetailBean.status == 220 || orderDetailBean.status == 600 || orderDetailBean.status == 900)
								&& orderDetailBean.payStatus == 900) {
							mOperateLayout.setVisibility(View.VISIBLE);
							mOperateTv.setVisibility(View.GONE);
							mCheckOrderLogiticsTv.setVisibility(View.VISIBLE);
							mCheckOrderLogiticsTv.setText("查看物流");
						} else if (orderDetailBean.status == 400 && orderDetailBean.payStatus == 900) {
							mOperateLayout.setVisibility(View.VISIBLE);
							mOperateTv.setText("确认收货");
							mCheckOrderLogiticsTv.setVisibility(View.VISIBLE);
							mCheckOrderLogiticsTv.setText("查看物流");
						} else {
							mOperateLayout.setVisibility(View.GONE);
						}

						int childsize = orderDetailBean.items.size();
						// Old product views are cleared so that a reload after cancel or confirm
						// does not add the items twice.
						if (mProductContainerLayout.getChildCount() > 0) {
							mProductContainerLayout.removeAllViews();
						}
						if (childsize > 0) {
							mProductContainerLayout.setVisibility(View.VISIBLE);
							for (int i = 0; i < childsize; i++) {
								ProductItemView productItemView = new ProductItemView(OrderDetailActivity.this, R.layout.orderdetail_item_layout);
								mProductContainerLayout.addView(productItemView);
								showProduct(productItemView, orderDetailBean.items.get(i));
							}
						} else
							mProductContainerLayout.setVisibility(View.GONE);

						// A null receiverName shows as empty, while phone and address are passed
						// through as they are.
						receieveUserNameTv.setText(receiverName == null ? "" : receiverName);
						mPhoneTv.setText(phone);
						mReceieveAddressTv.setText(address);
						mChargeTv.setText("¥" + orderDetailBean.freightAmount);
						mRealChargeTv.setText("¥" + orderDetailBean.receivableAmount);
						orderNumTv.setText("订单编号：" + orderDetailBean.number);
						orderCreateTimeTv.setText("下单时间：" + orderDetailBean.createTime);
						// The pay time and delivery time lines are only set when their text is
						// non-empty; otherwise the views keep their previous text.
						if (!TextUtils.isEmpty(orderDetailBean.payTime)) {
							orderPayTimeTv.setText("付款时间：" + orderDetailBean.payTime);
						}
						if (!TextUtils.isEmpty(orderDetailBean.deliveryTime)) {
							orderSendTimeTv.setText("预计收货时间：" + orderDetailBean.deliveryTime);
						}

					}
				});
			}
		});
	}

	private void showProduct(ProductItemView productItemView, OrderDetailBean.Item product) {
		productItemView.showImg(product.skuAvatar);
		productItemView.showName(product.skuName);
		// The current price is price minus discountAmount, both parsed from strings. For example,
		// "30" and "5" display "25.00". Non-numeric text throws NumberFormatException.
		productItemView.showNowPrice(NumberUtils.formatPriceWithoutCoin(Double.parseDouble(product.price) - Double.parseDouble(product.discountAmount)));
		// The old price is the parsed double turned back into text, so "30" shows as "30.0".
		productItemView.showOldPrice((Double.parseDouble(product.price)) + "");
		productItemView.showNum(product.quantity);
	}
}
