/*
 * Shows one store's details, fetched by the int "storeId" extra, and lets the user open its
 * location on a map, call the owner, open its goods list and add or remove it as a favourite.
 * onCreate binds the views through initViews, then requests the detail, and the callback fills the
 * views from the parsed StoreInfo on the main thread. On failure it disables the action views
 * instead. Two fields are shared state: storeInfo stays null until a successful response, and
 * isCollect decides whether collectClick adds or removes the favourite, with collectStore and
 * cancleCollectStore updating it from the server's answer.
 */
package com.altalor.shiyike.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.R;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.StoreInfo;
import com.altalor.shiyike.lib.volley.ImageUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IBaseListener;
import com.altalor.shiyike.netapi.typedef.JsResponseInfo;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;
import com.altalor.shiyike.widget.CustomDialog;

/**
 * 
 * 展示店铺详情的
 * 
 */
public class StoreInfoDetailActivity extends BaseActivity {

	/**
	 * Comes from the "storeId" extra and is 0 when the extra is missing; that 0 is still sent in
	 * the detail request.
	 */
	private int storeId;
	private ImageView storeImg;
	private TextView mTitleView;
	private TextView storeNameTv;
	private TextView storeStartTimeTv;
	private TextView storeAddressTv;
	private TextView lookMapTv;
	private TextView phoneTv;
	private TextView timeTv;
	private TextView commentTv;
	private TextView lookNearStoresTv;
	private ImageView collectImg;
	
	/**
	 * Starts false and is set true only when the detail or a collect reply says so. collectClick
	 * uses it to choose between adding and removing the favourite.
	 */
	private boolean isCollect;

	private MeApplication meApp = null;
	private CustomDialog customDialog = null;

	/**
	 * Stays null until a 200 detail response is parsed, so the map click returns early before
	 * then.
	 */
	private StoreInfo storeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storeinfo);
		meApp = (MeApplication) getApplication();
		storeId = getIntent().getIntExtra("storeId", 0);
		LogUtil.d("StoreInfoDetailActivity", "store ID: " + storeId);
		// initViews must run before the request so that every view the callback writes to is
		// already bound.
		initViews();
		NetApi.getInstance().getStoreInof(storeId, new IBaseListener() {

			@Override
			public void onInfoGot(int ret, JsResponseInfo base, final String info) {
				// Every view update for this response is posted through ThreadUtil.runAtMain
				// rather than done in the callback itself.
				ThreadUtil.runAtMain(new Runnable() {

					@Override
					public void run() {
						// On 200, info holds the store JSON and is parsed into StoreInfo; any
						// other code treats info as the message to show.
						if (ret == 200) {
							storeInfo = JSONObject.parseObject(info, StoreInfo.class);
							ImageUtils.getImageFromSuffix(storeInfo.photo, storeImg,
									R.drawable.img_home_recom_default, R.drawable.img_home_recom_default, 0, 0,
									StoreInfoDetailActivity.this);
							mTitleView.setText(storeInfo.name);
							storeNameTv.setText(storeInfo.name);
							storeStartTimeTv.setText("开店时间："+storeInfo.registerTime);
							phoneTv.setText(storeInfo.phone);
							if(TextUtils.isEmpty(storeInfo.address)){
								storeAddressTv.setText("暂无");
							}else{
								storeAddressTv.setText(storeInfo.address);
							}
							// Opening hours are shown as start and end joined by a dash, for
							// example "09:00" and "21:00" give "09:00-21:00".
							timeTv.setText(storeInfo.startTime+"-"+storeInfo.endTime);
							
							// Only the collected case changes the icon; otherwise the layout's
							// default icon and a false isCollect stay.
							if(storeInfo.isCollect){
								collectImg.setImageResource(R.drawable.has_collect_cion);
								isCollect = true;
							}
						} else {
							if (!TextUtils.isEmpty(info)) {
								ToastUtil.show(info);
							} else {
								ToastUtil.show("出现异常");
							}
							// These views are disabled after a failed load so their clicks cannot
							// act on details that never arrived.
							lookMapTv.setEnabled(false);
							phoneTv.setEnabled(false);
							commentTv.setEnabled(false);
							lookNearStoresTv.setEnabled(false);
							collectImg.setEnabled(false);
						}
					}
				});
			}
		});
	}

	@Override
	public void initViews() {
		storeImg = (ImageView) findViewById(R.id.store_img);
		mTitleView = (TextView) findViewById(R.id.title_textview);
		storeNameTv = (TextView) findViewById(R.id.store_name_tv);
		storeStartTimeTv = (TextView) findViewById(R.id.store_start_time_tv);
		storeAddressTv = (TextView) findViewById(R.id.store_addree_tv);
		lookMapTv = (TextView) findViewById(R.id.look_map_tv);
		phoneTv = (TextView) findViewById(R.id.phohe_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		commentTv = (TextView) findViewById(R.id.comments_tv);
		lookNearStoresTv = (TextView) findViewById(R.id.look_near_store_tv);
		collectImg = (ImageView) findViewById(R.id.collect_img);
		
		lookMapTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// storeInfo is null until the detail arrives.
				if (storeInfo == null) {
					return;
				}
				Intent intent = new Intent(StoreInfoDetailActivity.this,StoreAddressWithMapActivity.class);
				intent.putExtra("lat", storeInfo.lat);
				intent.putExtra("lng",storeInfo.lng);
				startActivity(intent);
			}
		});
		
		phoneTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The decision uses the number currently shown, not storeInfo; empty text gives a
				// toast instead of the call dialog.
				if(TextUtils.isEmpty(phoneTv.getText().toString())){
					ToastUtil.show("没有联系方式");
				}else{
					oparedialog("是否要联系店主");
				}
			}

		});
		
	}

	/**
	 * A user who is not logged in goes to LoginActivity with "toactivity" set to 9. Otherwise
	 * isCollect picks add or remove for this storeId.
	 */
	public void collectClick(View view) {
		if (!meApp.isLogined()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("toactivity", 9);
			startActivity(intent);
		}else{
			if(!isCollect){
				collectStore(storeId);
			}else{
				cancleCollectStore(storeId);
			}
		}
	}
	
	public void commeIntoStoreClick(View view){
		Intent intent = new Intent(this,GoodsListActivity.class);
		// The goods list receives the id as a String under "store_id", unlike the int "storeId"
		// this activity receives.
		intent.putExtra("store_id", storeId+"");
		startActivity(intent);
	}

	/**
	 * On 200, a status equal to Constants.trueStr switches to the collected icon and sets
	 * isCollect. Any other status shows base.error if present and leaves isCollect false. A
	 * non-200 code shows the collect_failed string.
	 */
	private void collectStore(int storeId){
		NetApi.getInstance().storeCollect(storeId, new IBaseListener() {
			
			@Override
			public void onInfoGot(int ret, JsResponseInfo base, final String status) {
				ThreadUtil.runAtMain(new Runnable() {
					
					@Override
					public void run() {
						if(ret == 200){
							if(status.equals(Constants.trueStr)){
								collectImg.setImageResource(R.drawable.has_collect_cion);
								isCollect = true;
							}else{
								if(base.error!= null){
									ToastUtil.show(base.error);
								}
								isCollect = false;
							}
						}else{
							ToastUtil.show(R.string.collect_failed);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Mirror of collectStore. A confirmed status restores the uncollected icon and clears
	 * isCollect, any other 200 status keeps isCollect true, and a non-200 code shows a failure
	 * toast.
	 */
	private void cancleCollectStore(int storeId){
		NetApi.getInstance().cancleStoreCollect(storeId, new IBaseListener() {
			
			@Override
			public void onInfoGot(int ret, JsResponseInfo base, final String status) {
				ThreadUtil.runAtMain(new Runnable() {
					
					@Override
					public void run() {
						if(ret == 200){
							if(status.equals(Constants.trueStr)){
								collectImg.setImageResource(R.drawable.pd_collect_n);
								isCollect = false;
							}else{
								isCollect = true;
								if(base.error!= null){
									ToastUtil.show(base.error);
								}
							}
						}else{
							ToastUtil.show("取消收藏失败");
						}
					}
				});
			}
		});
	}
	
	/**
	 * Builds a two-button dialog with the given text. Cancel only dismisses it; confirm dismisses
	 * it and starts ACTION_CALL with a tel: URI built from phoneTv's current text.
	 */
	protected void oparedialog(String content) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setContent(content);
		customBuilder.setNegativeButton(getResources().getString(R.string.cancle), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getResources().getString(R.string.sure), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneTv.getText().toString()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});

		customDialog = customBuilder.create();
		customDialog.show();
	}
	
	/**
	 * Finishes the screen; it takes a View so it can serve as a click handler.
	 */
	public void finishActivity(View view) {
		finish();
	}

	@Override
	public void initDatas() {
		
	}

}
