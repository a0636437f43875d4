/*
 * Runs the checkout screen for one order: it reads the order id, store, number and amounts from
 * the launching Intent, lets the user pick one of two pay types, and hands the payment to
 * PayOnLine. A payment success, reported either through the IPayListener callbacks or through a
 * broadcast when pay type 4 is used, does not finish the screen by itself. It starts a one-second
 * server poll of the order's pay status on mPollTimer, together with a 60-second timeout task on
 * the same timer. mPollTimer and mBtnPay are shared between the UI thread and timer callbacks, so
 * every UI change is posted back through ThreadUtil.runAtMain.
 */
package com.altalor.shiyike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.lib.pay.IPayListener;
import com.altalor.shiyike.lib.pay.PayOnLine;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IListener;
import com.altalor.shiyike.netapi.typedef.JsGeneralInfo;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.NumberUtils;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;
import com.altalor.shiyike.widget.CustomDialog;
import com.altalor.shiyike.widget.CustomProgress;

import java.util.Timer;
import java.util.TimerTask;

public class PayActivity extends BaseActivity implements View.OnClickListener, IPayListener {
	private Button mBtnPay = null;
	private CheckBox mRbWeixin = null;
	private CheckBox mRbAlipay = null;
	private LinearLayout mLayoutWeixin;
	private LinearLayout mLayoutAlipay;
	/**
	 * Selected pay type; it holds only 4 or 8 once initViews has run, and gotoPay refuses any
	 * other value.
	 */
	private int mPayType = 0;
	/**
	 * Value of the broadcast "pay_result" extra that processResult treats as success; any other
	 * value counts as failure.
	 */
	private static final int PAY_SUCCESS = 0;
	private double mReceivableAmount;
	private CustomProgress progressDialog;
	private PayResultReceiver mWeixinReceiver;
	private TextView mTvReceivable;
	private TextView mTvDiscount;
	private TextView mTvPaid;
	private String mOrderNumber;
	private String mStoreId;
	private String mOrderId;
	private double mDiscountAmount;
	private double mIncomeAmount;
	/**
	 * Created only when the Intent carries all three ids; pullPayResult schedules both the poll
	 * task and the timeout task on it, so one cancel() stops both.
	 */
	private Timer mPollTimer;
	private final int mInterval = 1000;
	/**
	 * At a 1000 ms interval, this allows roughly 60 polls before the timeout task gives up.
	 */
	private final int mTimeOut = 1000 * 60;
	private CustomDialog dialog;
	

	
	
	
	/**
	 * Handles the broadcast result from PayResultReceiver the same way as onPaySuccess and
	 * onPayFailed, but it shows a fixed failure text instead of a message.
	 */
	private void processResult(final int result) {
		ThreadUtil.runAtMain(new Runnable(){

			@Override
			public void run() {
				if (result == PAY_SUCCESS) {
					mBtnPay.setEnabled(true);
					showProgressDialog("支付确认中");
					pullPayResult();

				} else {
					LogUtil.e("", "付款失败");
					mBtnPay.setEnabled(true);
					ToastUtil.show("付款失败");
				}		
			}
			
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initDatas();
		initViews();
	}


	/**
	 * Validates the Intent extras in order (order id, then store id, then order number), and it
	 * toasts only the first one missing; the amounts default to 0 when they are absent.
	 */
	@Override
	public void initDatas() {
		Intent intent = getIntent();
		mOrderId = intent.getStringExtra("order_id");
		mStoreId = intent.getStringExtra("order_store_id");
		mOrderNumber = intent.getStringExtra("order_number");
		mReceivableAmount = intent.getDoubleExtra("order_receivable_amount", 0);
		mDiscountAmount = intent.getDoubleExtra("order_discount", 0);
		mIncomeAmount = intent.getDoubleExtra("order_income_amount", 0);
		if (CString.isNullOrEmpty(mOrderId)) {
			ToastUtil.show("订单为空，请重新下单");
		} else if (CString.isNullOrEmpty(mStoreId)) {
			ToastUtil.show("门店为空，请重新下单");
		} else if (CString.isNullOrEmpty(mOrderNumber)) {
			ToastUtil.show("订单编号，请重新下单");
		} else {
			mPollTimer = new Timer();
		}
	}
	
	

    @Override
    public void initViews() {
		mBtnPay = (Button) findViewById(R.id.btn_pay);
		mRbWeixin = (CheckBox) findViewById(R.id.btn_weixin);
		mRbAlipay = (CheckBox) findViewById(R.id.btn_alipay);
		mLayoutWeixin=(LinearLayout)findViewById(R.id.layout_weixin);
        mLayoutAlipay=(LinearLayout)findViewById(R.id.layout_alipay);
        mTvReceivable=(TextView)findViewById(R.id.tv_total_value);
        mTvDiscount=(TextView)findViewById(R.id.tv_coupon_value);
        mTvPaid=(TextView)findViewById(R.id.tv_paid_value);
        // The total label shows the income amount and the paid label shows mReceivableAmount,
        // which is also the amount gotoPay sends to PayOnLine.
        mTvReceivable.setText(""+NumberUtils.formatPriceWithoutCoin(mIncomeAmount));
        mTvDiscount.setText(""+NumberUtils.formatPriceWithoutCoin(mDiscountAmount));
        mTvPaid.setText(""+NumberUtils.formatPriceWithoutCoin(mReceivableAmount));
		mBtnPay.setOnClickListener(this);
		mLayoutWeixin.setOnClickListener(this);
		mLayoutAlipay.setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		mRbWeixin.setChecked(true);
        mPayType = 4;//微信支付为4 支付宝支付为8
        
        // The two checkboxes keep exactly one box checked. Unchecking one re-checks the other, and
        // that fires the other listener, which sets mPayType. Setting a CompoundButton to its
        // current state fires no listener, so the loop stops after one round.
        mRbWeixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if(checked){
					mRbWeixin.setChecked(true);
					mRbAlipay.setChecked(false);
					mPayType = 4;
				}else{
					mRbWeixin.setChecked(false);
					mRbAlipay.setChecked(true);
				}
			}
		});
        
        mRbAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if(checked){
					mRbWeixin.setChecked(false);
					mRbAlipay.setChecked(true);
					mPayType = 8;
				}else{
					mRbWeixin.setChecked(true);
					mRbAlipay.setChecked(false);
				}
			}
		});
        
        
	}

	@Override
	public void onClick(View v) {
		
		
		switch (v.getId()) {
		case R.id.tv_back:
			ConfirmExitDialog();
			break;
		case R.id.layout_weixin:
			mPayType = 4;
			mRbWeixin.setChecked(true);
			mRbAlipay.setChecked(false);
			break;
		case R.id.layout_alipay:
			mPayType = 8;
			mRbWeixin.setChecked(false);
			mRbAlipay.setChecked(true);
			break;
		case R.id.btn_pay:
			gotoPay();
			break;


		default:
			break;
		}
	}

	/**
	 * The receiver is registered before pay() is called so that a broadcast sent during payment is
	 * not missed. The button stays disabled until a success or failure path enables it again.
	 */
	public void gotoPay() {
		if (mPayType != 4 && mPayType != 8) {
			ToastUtils.showToast(this, "请选择支付方式");
		} else {
			// 微信支付需要接收广播，进行UI处理
			if (mPayType == 4) {
				setWeixinReceiver();
			}
			mBtnPay.setEnabled(false);
			LogUtil.d("", "pay Order ID: " + mOrderNumber + ", pay type: " + mPayType);
			PayOnLine.getInstance().pay(mOrderNumber, mStoreId, "十亿客商品", " ", mReceivableAmount, mPayType, this,
					this);
		}
	}
	


	/**
	 * Each tick sends an async poll request, and the reply is handled on the main thread. Status
	 * 900 cancels polling and leaves for the order list. Status 920 or 940 cancels polling but
	 * stays on the screen so the user can pay again. A reply with a non-zero ret only hides the
	 * dialog, and polling goes on at the next tick.
	 */
	private void pullPayResult() {
		mPollTimer.schedule(new TimerTask() {

			@Override
			public void run() {		
				NetApi.getInstance().pollPayResult(mOrderId, new IListener<JsGeneralInfo>() {
					
					@Override
					public void onResultGot(final int ret, final JsGeneralInfo obj, String errorStr) {
						ThreadUtil.runAtMain(new Runnable(){

							@Override
							public void run() {
								if (ret == 0) {
									if (obj.getPayStatus() == 900) {
										mPollTimer.cancel();
										ToastUtil.show("支付成功");
										hideProgressDialog();
										gotoOrderList();
									} else if (obj.getPayStatus() == 920) {
										mPollTimer.cancel();
										// A cancelled Timer cannot take new tasks, so it is
										// replaced here so that a later pay attempt can call
										// pullPayResult again; the old timeout task dies with the
										// cancel.
										mPollTimer = new Timer();
										ToastUtil.show("支付失败");
										hideProgressDialog();
									} else if (obj.getPayStatus() == 940) {
										mPollTimer.cancel();
										mPollTimer = new Timer();
										ToastUtil.show("支付取消");
										hideProgressDialog();
									}
								} else {
									ToastUtil.show("轮询支付失败");
									hideProgressDialog();
								}
							}
							
						});
					}
				});
			}
			
		}, 0, mInterval);
		
		// One-shot task that fires after mTimeOut when no final status has cancelled the timer; it
		// then stops polling and leaves for the order list.
		mPollTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				ThreadUtil.runAtMain(new Runnable(){

					@Override
					public void run() {
						ToastUtil.show("获取支付结果超时，请稍后查看");					
						hideProgressDialog();
						mPollTimer.cancel();
						gotoOrderList();
					}
					
				});
			}
			
		}, mTimeOut);
		
	}
	
	/**
	 * Opens the order list with extras marking that it came from payment and asking for the unpaid
	 * filter, then finishes this screen.
	 */
	public void gotoOrderList(){
		Intent intent = new Intent(PayActivity.this, OrderListActivity.class);
	    intent.putExtra("from_pay", 1);
	    intent.putExtra("s", "unpay");
	    startActivity(intent);
	    overridePendingTransition(0, 0);
		finish();
	}
	
	
	/**
	 * 确认离开支付
	 */
	protected void ConfirmExitDialog() {
		
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle("确认离开付款？");
        customBuilder.setContent("您可以稍后在待支付订单中完成支付，确认要退出？");
        customBuilder.setNegativeButton("继续支付", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
        }).setPositiveButton("确认离开", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoOrderList();
            }
        });
        dialog = customBuilder.create();
        dialog.show();
	}
	
	/**
	 * 确认离开支付监听返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so leaving only happens through the confirm button in the
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmExitDialog();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 支付成功回调
	 */
	@Override
	public int onPaySuccess() {	
		// Posted to the main thread because the caller may invoke this callback off the UI thread;
		// pullPayResult needs mPollTimer, which exists only if initDatas passed validation.
		ThreadUtil.runAtMain(new Runnable() {
			public void run() {		
				mBtnPay.setEnabled(true);
				showProgressDialog("支付确认中");
				pullPayResult();
			}
		});
		return 0;
	}

	/**
	 * 支付失败回调
	 */
	@Override
	public int onPayFailed(final String message) {
		ThreadUtil.runAtMain(new Runnable() {
			public void run() {
				mBtnPay.setEnabled(true);
				ToastUtil.show(message);
			}
		});
		return 0;
	}




	/**
	 * Creates the dialog on first use. The text is replaced only when the dialog is already
	 * showing.
	 */
	public void showProgressDialog(String content) {
		if (progressDialog == null) {
			progressDialog = new CustomProgress(this, content, 0);
		} else if (progressDialog.isShowing()) {
			progressDialog.setContent(content);
		}
		progressDialog.show();
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public void setWeixinReceiver() {
		// 重复支付时先注销之前的广播接收器
		cancelWeixinReceiver();
		// A new receiver is registered for every pay attempt with type 4, and cancelWeixinReceiver
		// clears the field so that onDestroy does not unregister it twice.
		mWeixinReceiver = new PayResultReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.teneke.pay.notify");
		registerReceiver(mWeixinReceiver, intentFilter);
	}

	public void cancelWeixinReceiver() {
		if (mWeixinReceiver != null) {
			unregisterReceiver(mWeixinReceiver);
			mWeixinReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelWeixinReceiver();
		// Null when initDatas found a missing extra; cancelling here stops both the poll task and
		// the timeout task so they do not touch a destroyed activity.
		if (mPollTimer != null) {
			mPollTimer.cancel();
		}
	}

	/**
	 * Inner class so that onReceive can call processResult on this activity; the action is checked
	 * again even though the filter already limits it.
	 */
	private class PayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.teneke.pay.notify")) {
				int result = intent.getExtras().getInt("pay_result");
				processResult(result);
			}
		}
	}
}
