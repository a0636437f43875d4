/*
 * Lists the stores the user has collected in a pull-to-refresh list and opens a store's detail
 * screen when a row is tapped. initDatas binds the adapter to an empty list. Loading happens
 * through request(), which is triggered by the pull-to-refresh handler, by the refresh button in
 * the status layout, and by an automatic refresh on every onResume. Results are applied on the
 * main thread through ThreadUtil.
 */
package com.altalor.shiyike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.adapter.CollectionStoreAdapter;
import com.altalor.shiyike.bean.StoreInfoBean;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IListListener;
import com.altalor.shiyike.refreshlistview.PtrClassicFrameLayout;
import com.altalor.shiyike.refreshlistview.PtrDefaultHandler;
import com.altalor.shiyike.refreshlistview.PtrFrameLayout;
import com.altalor.shiyike.refreshlistview.PtrHandler;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;
import com.altalor.shiyike.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏店铺界面
 * 
 */
public class StoreCollectionActivity extends BaseActivity
{

	ListView mListView = null;

	private List<StoreInfoBean> mList = null;
	private CollectionStoreAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storecollection);
		initViews();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//请求一次网络
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);
	}
	
	@Override
	public void initViews()
	{

		mTitleTextView = (TextView) findViewById(R.id.title_textview);
		mTitleTextView.setText(R.string.collection_title);
		mListView = (ListView) findViewById(R.id.listview);
		// statusLayout, refreshBtn, mPtrFrame and mTitleTextView are not declared in this class,
		// so they come from BaseActivity. They are assigned here before initDatas or request use
		// them.
		statusLayout=(LinearLayout) findViewById(R.id.status_layout);
		refreshBtn=(Button) findViewById(R.id.refresh_btn);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				
				// The position indexes mList, the same list the adapter displays, and the tapped
				// store's id is passed on as storeId.
				if(postion>=0){
					Intent intent = new Intent(StoreCollectionActivity.this,StoreInfoDetailActivity.class);
					intent.putExtra("storeId", mList.get(postion).store.id);
					startActivity(intent);
				}
			}
		});
		
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				request();
			}
		});
		
		 //-- ptr view
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
				// Without a network the header is closed at once and a toast is shown, and
				// request() is still called afterwards.
				if(!Utils.isNetworkAvailabel(StoreCollectionActivity.this)){
					mPtrFrame.refreshComplete();
					ToastUtil.show(R.string.net_unnormal);					
				}
				request();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the list content is scrolled to its top, as decided by
                // the default handler.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

	}

	@Override
	public void initDatas()
	{

		mList = new ArrayList<StoreInfoBean>();
		mAdapter = new CollectionStoreAdapter(this, mList);
		mListView.setAdapter(mAdapter);

	}
	
	 public void request(){
	    	NetApi.getInstance().hasCollectionStores(new IListListener(){

				@Override
				public <T> void commonList(List<T> list) {
					// mList is cleared and refilled on the main thread, where the adapter reads it.
					if(mList!=null){
					// The generic list is cast unchecked, and its elements are taken to be
					// StoreInfoBean.
					final List<StoreInfoBean> tempList = (List<StoreInfoBean>) list;
					ThreadUtil.runAtMain(new Runnable() {

						@Override
						public void run() {
							if(mList.size() > 0){
								mList.clear();
							}
							// A null or empty response leaves mList empty, which the adapter and
							// the status layout then show as no stores.
							if(tempList != null && tempList.size()>0){
								mList.addAll(tempList);
							}
							mAdapter.setList(mList);
							mAdapter.notifyDataSetChanged();
							// The header is closed only after the new data has reached the
							// adapter.
							mPtrFrame.refreshComplete();
							// The status layout with its refresh button is shown only when no stores
							// remain.
							statusLayout.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
						}
					});
				  }	
				}
			}); 
	    }

}
