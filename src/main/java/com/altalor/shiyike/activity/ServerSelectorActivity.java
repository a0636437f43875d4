/*
 * Shows a list of server address sets fetched from the network and lets the user switch the app to
 * one of them. onCreate builds the list view and adapter first. initDatas then creates the backing
 * list and requests the server list, and the callback refills that list on the main thread and
 * hands it to the adapter. Tapping a row passes that entry's API, pay and image URLs to NetOper
 * and tells the user to log in again.
 */
package com.altalor.shiyike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.adapter.UrlListAdapter;
import com.altalor.shiyike.bean.ServerUrl;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.NetOper;
import com.altalor.shiyike.netapi.listener.IListener;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;

import java.util.ArrayList;

public class ServerSelectorActivity extends BaseActivity implements View.OnClickListener
{

	private ListView mUrlListView = null;
	private ArrayList<ServerUrl> mUrlList = null;
	private UrlListAdapter mUrlsAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_selector);
		initViews();
		initDatas();
	}

	@Override
	public void finishActivity(View view)
	{
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// No view ids are handled, so every click falls through to default and does nothing.
		switch (v.getId())
		{

		default:
			break;
		}

	}

	@Override
	public void initViews()
	{
		mUrlsAdapter = new UrlListAdapter(this);
		mUrlsAdapter.setData(mUrlList);
		
		mUrlListView = (ListView) findViewById(R.id.url_listview);
		mUrlListView.setAdapter(mUrlsAdapter);
		mUrlListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes mUrlList directly, so rows must map one to one onto the
				// list given to the adapter in refreshUrl.
				NetOper.setServerUrl( mUrlList.get(position).getApiUrl(), mUrlList.get(position).getPayUrl(), mUrlList.get(position).getImgUrl());

				if(mUrlsAdapter!=null){
					mUrlsAdapter.notifyDataSetChanged();
				}
				
				ToastUtils.showToast(ServerSelectorActivity.this, "切换成功，请重新登录");
			}
		});
	}

	@Override
	public void initDatas()
	{

		mUrlList = new ArrayList<ServerUrl>();
		refreshUrl();
	}
	
	/**
	 * 获取服务器列表
	 */
    private void refreshUrl(){
        LogUtil.d("", "do get message");
        
        NetApi.getInstance().getServerUrls(new IListener<ArrayList<ServerUrl>>() {
			
			@Override
			public void onResultGot(int ret, final ArrayList<ServerUrl> objs, String errorStr) {
				 ThreadUtil.runAtMain(new Runnable() {
					
					@Override
					public void run() {
						// A ret of 0 is treated as success. On any other value the list is
						// emptied, so the screen shows no servers rather than the previous ones.
						if(ret==0){
							mUrlList.clear();
							mUrlList.addAll(objs);
						}else{
							mUrlList.clear();
						}
						mUrlsAdapter.setData(mUrlList);
						mUrlsAdapter.notifyDataSetChanged();
					}
				});
			}
		});
    }

}
