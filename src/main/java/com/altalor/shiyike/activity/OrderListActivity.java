/*
 * Shows the user's orders for one status filter in a pull-to-refresh list. Orders are fetched
 * through NetApi and parsed into mList, which the adapter and the click handlers share. onCreate
 * builds the views, then reads the intent extras and wires the adapter callbacks, and only after
 * that attaches the refresh handler and schedules an automatic refresh that performs the first
 * fetch. Row buttons lead to payment, logistics or a confirm dialog; confirming receipt or
 * cancelling calls the server and, on success, reloads page 1.
 */
package com.altalor.shiyike.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.socialize.utils.Log;
import com.altalor.shiyike.R;
import com.altalor.shiyike.adapter.OrderListAdapter;
import com.altalor.shiyike.bean.ProductStatusInfo;
import com.altalor.shiyike.fragment.MineFragment;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IBaseListener;
import com.altalor.shiyike.netapi.typedef.JsResponseInfo;
import com.altalor.shiyike.refreshlistview.PtrClassicFrameLayout;
import com.altalor.shiyike.refreshlistview.PtrDefaultHandler;
import com.altalor.shiyike.refreshlistview.PtrFrameLayout;
import com.altalor.shiyike.refreshlistview.PtrHandler;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;
import com.altalor.shiyike.utils.Utils;
import com.altalor.shiyike.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity implements AbsListView.OnScrollListener{
	private ImageView backImg, operateImg;
	private ListView mListView;
	private OrderListAdapter orderDetailListAdapter;

	private TextView mTitleView;
	/**
	 * Set from the from_pay extra; a value of 1 makes leaving this screen reopen MainActivity and
	 * send a broadcast first.
	 */
	private int mFrom = -1;
	private String orderStatus;
	/**
	 * Backing list handed to the adapter; row clicks index into it by position, so it must stay
	 * the same list the adapter shows.
	 */
	private List<ProductStatusInfo> mList;
	
	/**
	 * A page-1 request replaces the list and higher pages append to it; pageSize 1000 lets one
	 * page carry up to 1000 orders.
	 */
	private int pageIndex = 1;
	private int pageSize = 1000;
	/**
	 * Upper bound for load-more: scrolling requests a further page only while pageIndex is below
	 * this.
	 */
	private int pagecount = 1;

	private CustomDialog customDialog = null;
	
	/**
	 * Set true before each next-page fetch so that a second idle scroll at the bottom does not
	 * start another request.
	 */
	private boolean isLoading = false;
	
	/**
	 * Request code for the detail screen; when that screen returns RESULT_CODE, onActivityResult
	 * reloads page 1.
	 */
	public static final int REQUEST_CODE = 555;
	public static final int RESULT_CODE = 666; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		// initViews must run before initDatas, because initDatas sets the adapter on the mListView
		// found there.
		initViews();
		initDatas();
		
		
		mPtrFrame = (PtrClassicFrameLayout) this
				.findViewById(R.id.rotate_header_list_view_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Without a network the header is closed and a toast is shown, and the code below
				// still resets to page 1 and requests it.
				if (!Utils.isNetworkAvailabel(OrderListActivity.this)) {
					mPtrFrame.refreshComplete();
					ToastUtil.show(R.string.net_unnormal);
				}
				pageIndex = 1;
				getOrderList(orderStatus, null, null, pageIndex, pageSize);
				
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows a pull only when the library's default check says the content can be
				// pulled down.
				return PtrDefaultHandler
						.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// The first fetch happens here, 100 ms after onCreate, through onRefreshBegin rather than
		// through a direct call.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);
		
	}

	/**
	 * Fetches one page of orders filtered by type; every caller in this class passes null for
	 * deliveryType and keyword. The list and the views are touched only inside
	 * ThreadUtil.runAtMain.
	 */
	private void getOrderList(String type, String deliveryType,
			String keyword, int pageIndex, int pageSize) {
		NetApi.getOrderList(type, deliveryType, keyword, pageIndex, pageSize, new IBaseListener() {
			
			@Override
			public void onInfoGot(final int ret, final JsResponseInfo base,
					String info) {
				ThreadUtil.runAtMain(new Runnable() {
					
					@Override
					public void run() {
						// Only ret 200 changes the list; any other code leaves mList as it was but
						// still closes the refresh below.
						if(ret == 200){
							String listStr = base.getData().list;
							// The list field of the response data is a JSON array string, parsed
							// here into ProductStatusInfo objects.
							List<ProductStatusInfo> tList = (ArrayList<ProductStatusInfo>) JSON.parseArray(listStr,ProductStatusInfo.class);
							// pageIndex here is the method parameter, not the field. A page-1
							// reply clears the old rows and later pages append; for example,
							// refreshing with 5 rows shown and 3 returned leaves 3.
							if(pageIndex == 1 && mList.size()>0)
								mList.clear();
							mList.addAll(tList);
							orderDetailListAdapter.setList(mList);
							orderDetailListAdapter.notifyDataSetChanged();
							// The empty-state layout shows only when the merged list has no rows.
							statusLayout.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
						}
						
						// Runs on success and on failure alike, so the refresh header closes
						// whenever a response arrives.
						mPtrFrame.refreshComplete();
					}
				});
			}
		});
	}
	
	
	/**
	 * Asks the server to mark order id as received. Success means info equals Constants.trueStr,
	 * after which a toast appears and page 1 reloads; any other reply gives no feedback.
	 */
	public void confirmHasGetGoods(String id){
		NetApi.getInstance().comfirmHasReceieveGoods(id, new IBaseListener() {
			
			@Override
			public void onInfoGot(int ret, JsResponseInfo base, String info) {
				ThreadUtil.runAtMain(new Runnable() {
					
					@Override
					public void run() {
						if(info != null && info.equals(Constants.trueStr)){
							ToastUtil.show("确认收货成功");
							pageIndex = 1;
							getOrderList(orderStatus, null, null, pageIndex, pageSize);
						}
					}
				});
							
			}
		});
	}
	
	/**
	 * Same flow as confirmHasGetGoods, but for cancelling the order; a trueStr reply shows a toast
	 * and reloads page 1.
	 */
	public void cancleOrder(String id){
		NetApi.getInstance().cancelOrder(id, new IBaseListener() {
			
			@Override
			public void onInfoGot(int ret, JsResponseInfo base, String info) {
				ThreadUtil.runAtMain(new Runnable() {
					
					@Override
					public void run() {
						if(info != null && info.equals(Constants.trueStr)){
							ToastUtil.show("取消订单成功");
							pageIndex = 1;
							getOrderList(orderStatus, null, null, pageIndex, pageSize);
						}
					}
				});
			}
		});
	}

	/**
	 * Called from the back view and from onKeyDown with a null view. With from_pay 1 it starts
	 * MainActivity and broadcasts broadcast_filter tagged from_order_list before finishing.
	 */
	@Override
	public void finishActivity(View view) {
		if (mFrom == 1) {
			this.startActivity(new Intent(this, MainActivity.class));
			Intent intent = new Intent();
			intent.setAction("broadcast_filter");
			intent.putExtra("broadcast_intent", "from_order_list");
			sendBroadcast(intent);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishActivity(null);
			break;
		}
		// The key event is still passed to super after finishActivity has called finish().
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Sends MineFragment.REFRESH_UNREAD_RECEIVER on every destroy, however the screen was
		// left.
		Intent intent = new Intent(MineFragment.REFRESH_UNREAD_RECEIVER);
		sendBroadcast(intent);
		super.onDestroy();
	}

	@Override
	public void initViews() {
		
		mTitleView = (TextView) findViewById(R.id.title_textview);
		backImg = (ImageView) findViewById(R.id.back_img);
		operateImg = (ImageView) findViewById(R.id.right_img);
		operateImg.setImageResource(R.drawable.order_search);
		mListView = (ListView) findViewById(R.id.listview);
		
		// The search icon is assigned but hidden, so the header shows no right-side action.
		operateImg.setVisibility(View.GONE);
		statusLayout = (LinearLayout) findViewById(R.id.status_layout);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes mList directly, which holds because the adapter was given this
				// same list.
				if(mList.get(position) != null){
					Intent intent = new Intent(OrderListActivity.this,OrderDetailActivity.class);
					intent.putExtra("id", mList.get(position).id);
					// Started for a result so the detail screen can ask for a reload by returning
					// RESULT_CODE.
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
		});
		mListView.setOnScrollListener(this);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE){
			Log.i("============回调刷新订单列表===============");
			pageIndex = 1;
			getOrderList(orderStatus, null, null, pageIndex, pageSize);
		}
	}
	
	@Override
	public void initDatas() {
		mList = new ArrayList<ProductStatusInfo>();
		mFrom = this.getIntent().getIntExtra("from_pay", -1);
		LogUtil.d("", "## From pay activity: " + mFrom);
		// Extra s selects the status filter. A missing or empty value becomes all and keeps the
		// layout's default title.
		orderStatus = getIntent().getStringExtra("s");
		orderDetailListAdapter = new OrderListAdapter(this,mList);
		mListView.setAdapter(orderDetailListAdapter);
		
		if(!(CString.isNullOrEmpty(orderStatus))){
		
			if(orderStatus.equals("unpay")){
				mTitleView.setText("待付款");
			}else if(orderStatus.equals("unsend")){
				mTitleView.setText("待发货");
			}else if(orderStatus.equals("unreceive")){
				mTitleView.setText("待收货");
			}else if(orderStatus.equals("complete")){
				mTitleView.setText("已完成");
			}else {
				mTitleView.setText("全部订单");
			}
			
		}else{
			orderStatus = "all";
		}
		
		orderDetailListAdapter.setOperateInteface(new OrderListAdapter.OperateInteface() {
			
			@Override
			public void oparate(int status,int payStatus, String id,String storeId, String orderNumber, double receiveAmount, double discountAmount, double incomeAmount) {
				// Status 100 with payStatus 100 opens PayActivity with the order's amounts. Status
				// 400 with payStatus 900 asks for confirmation before confirmHasGetGoods, and any
				// other pair does nothing.
				if(status ==100 && payStatus == 100){
					//付款 
					Intent intent = new Intent(OrderListActivity.this,PayActivity.class);
					intent.putExtra("order_id", id);
					intent.putExtra("order_store_id", storeId);
					intent.putExtra("order_number", orderNumber);
					intent.putExtra("order_receivable_amount", receiveAmount);
					intent.putExtra("order_discount", discountAmount);
					intent.putExtra("order_income_amount", incomeAmount);
					OrderListActivity.this.startActivity(intent);
				}else if(status == 400 && payStatus == 900){
					//确认收货
					firstoparedialog("是否确认收货？", status, id, payStatus, receiveAmount, discountAmount);
				}
			}
			
		});
		
		orderDetailListAdapter.setOtherOperateInteface(new OrderListAdapter.OtherOperateInteface() {
			
			@Override
			public void otheroparate(int status,int payStatus,String id, double receiveAmount, double discountAmount) {
				// With payStatus 900 and a status in the listed set, opens the logistics screen
				// with id parsed to an Integer, so a non-numeric id throws NumberFormatException.
				// Status 100 with payStatus 100 instead asks whether to cancel.
				if((status ==100 || status == 210 || status == 220 || status == 400 || status == 900 || status == 600) && payStatus == 900){
					Intent intent = new Intent(OrderListActivity.this,LogisticsStatusActivity.class);
					intent.putExtra("id", new Integer(id));
					intent.putExtra("type", 0);
					startActivity(intent);
				}else if(status ==100 && payStatus == 100){
					secoparedialog("是否取消订单", status, id, payStatus, receiveAmount,discountAmount);
				}
			}
		});
		
	}
	
	/**
	 * 第一个listview点击
	 */
	protected void firstoparedialog(String content, final int status, final String id, final int payStatus, final double receiveAmount, final double discountAmount) {
		// On the positive button the dialog is dismissed and, for status 400 with payStatus 900,
		// confirmHasGetGoods runs. The built dialog is stored in customDialog, replacing any
		// earlier reference.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				this);
		customBuilder.setContent(content);
		customBuilder
				.setNegativeButton(
						getResources().getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(
						getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if(status ==100 && payStatus == 100){
									//付款 
								}else if(status == 400 && payStatus == 900){
									//确认收货
									confirmHasGetGoods(id);
								}
							}
						});
		customDialog = customBuilder.create();
		customDialog.show();
	}

	
	
	/**
	 * 第二个listview点击
	 */
	protected void secoparedialog(String content, final int status, final String id, final int payStatus, final double receiveAmount, final double discountAmount) {
		// On the positive button the dialog is dismissed and, for status 100 with payStatus 100,
		// cancleOrder runs; it shares customDialog with firstoparedialog.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				this);
		customBuilder.setContent(content);
		customBuilder
				.setNegativeButton(
						getResources().getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(
						getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if((status ==100 || status == 210 || status == 220 || status == 400 || status == 900 || status == 600) && payStatus == 900){
									//查詢
								}else if(status ==100 && payStatus == 100){
									//取消訂單
									cancleOrder(id);
								}
							}
						});
		customDialog = customBuilder.create();
		customDialog.show();
	}

	private int lastVisibleItem,totalItems;
	
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// One past the last visible row, so it equals totalItemCount when the bottom row is on
		// screen; for example, 7 + 3 visible out of 10 gives 10.
		lastVisibleItem = firstVisibleItem+visibleItemCount;
		totalItems = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Requests the next page only when scrolling has stopped at the bottom, no load is pending
		// and pageIndex is below pagecount; with both at 1, nothing is requested.
		if(lastVisibleItem == totalItems && 
				scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading){
			if(pageIndex <pagecount){
				isLoading = true;
				pageIndex++;
				getOrderList(orderStatus, null, null, pageIndex, pageSize);
			}
		}
	}
	
}
