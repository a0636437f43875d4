/*
 * Shows a paged list of messages fetched through NetApi and loads further pages when scrolling
 * stops while the list holds fewer items than the server total. onCreate builds the list view and
 * the loading footer, then requests the first page. refreshMsg replaces mMsgList and records the
 * paging totals, and refreshMore appends page nextPage. Both replies go through
 * ThreadUtil.runAtMain before touching mMsgList or the adapter, so list and view changes happen on
 * the main thread. The footer is added by initAapter while items are missing and removed by
 * updateAapter once the count reaches the total.
 */
package com.altalor.shiyike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.adapter.MsgListAdapter;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IMsgListener;
import com.altalor.shiyike.netapi.typedef.JsMsgInfo;
import com.altalor.shiyike.netapi.typedef.JsPageInfo;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;

import java.util.ArrayList;

public class MsgActivity extends BaseActivity implements OnClickListener, OnScrollListener {

	/**
	 * Page size passed to NetApi.getMessages for both the first page and every later page.
	 */
	public static final int EACHPAGE = 7;
	
	private ListView mMsgListView = null;
	private ArrayList<JsMsgInfo> mMsgList = null;
	private MsgListAdapter mMsgAdapter = null;
	/**
	 * Server-side message total from pageInfo.total; compared with the adapter count to decide
	 * both footer visibility and whether to load more.
	 */
	private int totalCount = 0;
	/**
	 * Index of the last visible row, computed in onScroll and only logged.
	 */
	private int lastItem = 0;
	private int startPage = 1;
	/**
	 * Page refreshMore asks for next; set to pageInfo.index + 1 after each accepted page.
	 */
	private int nextPage = 1;
	/**
	 * Page count from pageInfo.count; refreshMore stops asking once nextPage exceeds it.
	 */
	private int totalPage = 1;
	
	private LinearLayout loadingMoreLayout;//加载更多布局
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.FILL_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		
		initViews();
		initProgressBar();
		// initDatas runs last because it creates mMsgList and starts the request, and the reply
		// needs the adapter and footer built by the two calls above.
		initDatas();
	}

	@Override
	public void finishActivity(View view) {
		finish();
	}

	@Override
	public void initViews() {
		mMsgAdapter = new MsgListAdapter(this);
		// mMsgList is still null at this point; initAapter gives the adapter the real list after
		// the first reply.
		mMsgAdapter.setData(mMsgList);
		mMsgListView = (ListView) findViewById(R.id.msg_listview);
		mMsgListView.setOnScrollListener(this);
		mMsgListView.setAdapter(mMsgAdapter);
		mMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the "load more" footer sits past the end of the message list
				if (position >= mMsgList.size()) {
					return;
				}
				gotoDetail(mMsgList.get(position).getId());
			}
		});
	}
	
	@Override
	public void initDatas() {
		mMsgList = new ArrayList<JsMsgInfo>();
		refreshMsg();
	}
	
	/**
	 * 创建加载更多控件
	 */
	public void initProgressBar(){
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        TextView textView = new TextView(this);
        textView.setText(R.string.load_more);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(progressBar,WClayoutParams);
        layout.addView(textView,FFlayoutParams);
        
		loadingMoreLayout = new LinearLayout(this);
		loadingMoreLayout.setBackgroundColor(getResources().getColor(R.color.dark_global_bg));
		loadingMoreLayout.addView(layout,WClayoutParams);
		loadingMoreLayout.setGravity(Gravity.CENTER);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		default:
			break;
		}
	}
	
	/**
	 * On ret 0, the list contents are replaced and paging is read; for example, total 20, count 3
	 * and index 1 give nextPage 2. Any other ret empties the list. Either way initAapter redraws.
	 */
	private void refreshMsg() {
		LogUtil.d("", "do get message");
		NetApi.getMessages(startPage, EACHPAGE, new IMsgListener() {
			
			@Override
			public void onMsgList(final int ret, final ArrayList<JsMsgInfo> msgs, final JsPageInfo pageInfo, String error) {
				LogUtil.d("", "refresh msg, ret: " + ret);
				
				ThreadUtil.runAtMain(new Runnable() {
					
					@Override
					public void run() {
						if (ret == 0) {
							mMsgList.clear();
							mMsgList.addAll(msgs);
							totalCount = pageInfo.total;
							totalPage = pageInfo.count;
							nextPage = pageInfo.index + 1;
						} else {
							mMsgList.clear();
						}
						initAapter();
					}
				});
			}
		});
	}
	
	private void refreshMore() {
		LogUtil.d("", "do get more message");
		
		// For example, with totalPage 3 and nextPage 4 this shows a toast and sends no request.
		if (nextPage > totalPage) {
			ToastUtils.showToast(this, "没有数据了……");
			return;
		}
		
		NetApi.getMessages(nextPage, EACHPAGE, new IMsgListener() {
			
			@Override
			public void onMsgList(final int ret, final ArrayList<JsMsgInfo> msgs, final JsPageInfo pageInfo, String error) {
				LogUtil.d("", "refresh msg, ret: " + ret);
				
				ThreadUtil.runAtMain(new Runnable() {
					
					@Override
					public void run() {
						// A failed or empty page leaves nextPage unchanged, so the next idle
						// scroll asks for the same page again. A page already added (asked for
						// twice by two idles before its reply) is dropped.
						if (ret == 0 && msgs != null && msgs.size() > 0 && pageInfo.index == nextPage) {
							mMsgList.addAll(msgs);
							nextPage = pageInfo.index + 1;
						}
						updateAapter();
					}
				});
			}
		});
	}
	
	private void initAapter() {
		mMsgAdapter.setData(mMsgList);
		// setAdapter runs again after addFooterView so the list picks up the footer view.
		if (mMsgAdapter.getCount() < totalCount) {
			mMsgListView.addFooterView(loadingMoreLayout);
			mMsgListView.setAdapter(mMsgAdapter);
		}
		mMsgAdapter.notifyDataSetChanged();
	}
	
	private void updateAapter() {
		// For example, with totalCount 20, pages of 7, 7 and 6 bring the count to 20 and the
		// footer is removed.
		if (mMsgAdapter.getCount() >= totalCount) {
			mMsgListView.removeFooterView(loadingMoreLayout);
		}
		mMsgAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 3 and visibleItemCount 5 give lastItem 7.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		
		LogUtil.d("", "### onScroll---firstVisibleItem: " + firstVisibleItem);
		LogUtil.d("", "### onScroll---visibleItemCount: " + visibleItemCount);
		LogUtil.d("", "### onScroll---lastItem: " + lastItem);
		LogUtil.d("", "### onScroll---totalCount: " + totalCount);
		LogUtil.d("", "### onScroll---LastVisiblePosition(): " + mMsgListView.getLastVisiblePosition());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogUtil.d("", "### onScrollStateChanged---scrollState: " + scrollState);
		LogUtil.d("", "### onScrollStateChanged---lastItem: " + lastItem + ", adapater count: " + mMsgAdapter.getCount());
		
		// The check uses only counts and the idle state, not the scroll position, so any stop
		// while items are missing triggers refreshMore.
		if(totalCount > mMsgAdapter.getCount() && scrollState==OnScrollListener.SCROLL_STATE_IDLE) {
			refreshMore();
		}
	}
	
	private void gotoDetail(int msgId) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("type", 3); // 消息详情
		intent.putExtra("msg_id", msgId);
		startActivity(intent);
	}
}
