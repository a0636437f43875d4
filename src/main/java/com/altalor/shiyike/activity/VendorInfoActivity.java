/*
 * Shows a list of picture-and-text entries passed as a JSON array in the "vendorInfo" extra, under
 * the title "原产地". onCreate delegates all the work to initViews, which parses the array, attaches
 * a DetailPictrueTextAdapter and then swaps the progress bar for the list.
 */
package com.altalor.shiyike.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.R;
import com.altalor.shiyike.adapter.DetailPictrueTextAdapter;
import com.altalor.shiyike.bean.PictureTextInfo;
import com.altalor.shiyike.widget.CustListView;

import java.util.List;

public class VendorInfoActivity extends BaseActivity {
	CustListView listView;
	ProgressBar progressBar;
	
	private TextView titleView = null;
	/**
	 * Holds the raw "vendorInfo" JSON string; it is null when the extra is absent.
	 */
	String vendorInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vendorinfo);
		initViews();
	}
	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText("原产地");
		
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (CustListView) findViewById(R.id.listview);
	
		vendorInfo = getIntent().getStringExtra("vendorInfo");
		// An empty or missing extra leaves the list without an adapter, yet the progress bar is
		// still hidden and the empty list shown below.
		if (!TextUtils.isEmpty(vendorInfo)) {
			List<PictureTextInfo> mList = JSONObject.parseArray(vendorInfo, PictureTextInfo.class);
			DetailPictrueTextAdapter adapter =	new DetailPictrueTextAdapter(VendorInfoActivity.this,mList);
			listView.setAdapter(adapter);
		}
		
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	@Override
	public void initDatas() {

	}
}
