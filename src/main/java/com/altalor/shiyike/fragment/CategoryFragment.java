/*
 * Shows product categories in two panes: a vertical column of buttons, one per category, and a
 * list of the selected category's items. Loading waits for a known location; request polls every
 * 100 ms until MeApplication.locate has nonzero coordinates, then fetches categories once. The
 * callback builds the buttons and adapter on the main thread. A broadcast receiver, registered on
 * attach and removed on detach, listens for address changes. On a qualifying change it updates the
 * shared location, clears everything with resetData and calls request again. The hasLocation flag
 * links these steps: request fetches only while it is false.
 */
package com.altalor.shiyike.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.activity.SearchActivity;
import com.altalor.shiyike.adapter.ProductCatagroyAdapter;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.AddressInfo;
import com.altalor.shiyike.bean.MyCatagory;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IListListener;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.widget.CommonProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页面
 * 
 */
public class CategoryFragment extends Fragment {

	/**
	 * Kept across onCreateView calls, so the inflated tree and its loaded data survive view
	 * recreation.
	 */
	private View rootView;
	private TextView searchEditText;
	private LinearLayout leftContainer;
	private ScrollView leftListView;
	private ListView rightListView;
	private CommonProgress commprogress = null;

	private ProductCatagroyAdapter productCatagroyAdapter;
	private MyCatagory currentSelectCatagory;
	private List<MyCatagory> mList;
	private AddressReceiver mReceiver;
	
	/**
	 * Width in pixels of the right list, computed in initView and handed to every adapter created
	 * later.
	 */
	private int gridWith;
	/**
	 * Becomes true once a fetch is issued, and resetData sets it back to false. While it is true,
	 * request does nothing.
	 */
	private boolean hasLocation = false; 
	
	/**
	 * 注册接收器
	 */
	public void registerMeReceiver() {
		mReceiver = new AddressReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.teneke.addr.change");
		getActivity().registerReceiver(mReceiver, intentFilter);

	}

	/**
	 * 撤销接受器
	 */
	public void unRegisterMeReceiver() {
		if (mReceiver != null) {
			LogUtil.d("", "cancelReceiver");
			getActivity().unregisterReceiver(mReceiver);
			// Cleared so a repeated call, or one made without a prior registration, does nothing.
			mReceiver = null;
		}

	}
	
	/**
	 * Must run before a fresh request. Otherwise the old category buttons would stay in
	 * leftContainer and the new ones would be appended after them.
	 */
	private void resetData() {
		hasLocation = false;
		
		if (leftContainer != null)
			leftContainer.removeAllViews();
		
		if (mList != null)
			mList.clear();
		
		if (productCatagroyAdapter != null) {
			productCatagroyAdapter.resetList();
			productCatagroyAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and starts loading; later calls reuse the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_category, container,
					false);

			initView(rootView);
			request();
		}

		// A view can have only one parent. The cached root is detached from its previous container
		// so the framework can add it to the new one without an IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	private void initView(View rootView) {
		searchEditText = (TextView) rootView.findViewById(R.id.edit_search);
		leftContainer = (LinearLayout) rootView
				.findViewById(R.id.left_container);

		int screenW = getResources().getDisplayMetrics().widthPixels;
		leftListView = (ScrollView) rootView.findViewById(R.id.left_scroll);
		rightListView = (ListView) rootView.findViewById(R.id.right_listview);
		ViewGroup.LayoutParams rightLayoutParams = rightListView
				.getLayoutParams();
		// The right list takes the screen width minus 100 dp. At 1080 px and density 3, dip2px
		// gives 300, so the width is 780.
		gridWith = rightLayoutParams.width = screenW - dip2px(getActivity(),100f);

		searchEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoryFragment.this.getActivity(),
						SearchActivity.class);
				intent.putExtra("keyword", "");
				startActivity(intent);
			}
		});

	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel. For example, 33 dp at density 1.5
	 * gives 49.5 + 0.5, which truncates to 50.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public void request() {
		// The whole body is skipped once hasLocation is true, so repeated calls after a successful
		// fetch do nothing until resetData runs.
		if(!hasLocation){
			// 不在主线程上等定位（定位回调也在主线程上）：未定位时稍后再试，只显示一个进度框
			if (commprogress == null || !commprogress.isShowing()) {
				commprogress = new CommonProgress(getActivity(), null, -1);
				commprogress.show();
			}
				// A zero in either coordinate counts as no location yet.
				if(MeApplication.locate != null && MeApplication.locate.getLat() != 0 && MeApplication.locate.getLng() != 0){
					hasLocation = true;
			NetApi.getInstance().getCategoryDatas(null, MeApplication.locate.getLat() +"",MeApplication.locate.getLng()+"", new IListListener() {

				@Override
				public <T> void commonList(List<T> list) {
					// An unchecked cast. The field is replaced wholesale on the callback's thread
					// before the UI work is posted to the main thread.
					mList = (List<MyCatagory>) list;
					ThreadUtil.runAtMain(new Runnable() {

						@Override
						public void run() {

							// 离开页面后（已与Activity分离）才回来的数据不再显示
							if (mList != null && mList.size() > 0 && getActivity() != null) {			
								List<String> itemStr = new ArrayList<String>();
								for (int i = 0; i < mList.size(); i++) {
									itemStr.add(mList.get(i).name);
								}
								// The right list starts with the first category's items, matching
								// the first button, which is highlighted below.
								productCatagroyAdapter = new ProductCatagroyAdapter(
										CategoryFragment.this.getActivity(),
										mList.get(0).items);
								
								productCatagroyAdapter.setGridWidth(gridWith);
								rightListView.setAdapter(productCatagroyAdapter);
								
								int size = mList.size();
								int typeHeight = dip2px(
										CategoryFragment.this.getActivity(), 50);
								// Each button's id is its index j, so the click handler can map
								// v.getId() straight back to a position in mList.
								for (int j = 0; j < size; j++) {
									final MyCatagory productc = mList.get(j);
									LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											typeHeight);
									Button view = new Button(
											CategoryFragment.this.getActivity());
									view.setLayoutParams(pp);
									view.setSingleLine(true);
									view.setEllipsize(TextUtils.TruncateAt.END);
									view.setId(j);
									view.setGravity(Gravity.CENTER);
									view.setTextSize(14);
									view.setTextColor(Color
											.parseColor("#333333"));
									view.setBackgroundResource(R.color.window_bg);
									view.setText(productc.name);
									leftContainer.addView(view);
								}
								// Highlights the first button by default. This is reached only
								// when the list has at least one entry.
								leftContainer.getChildAt(0).setBackgroundResource(
										R.drawable.group_bg);
								for (int k = 0; k < size; k++) {
									leftContainer.getChildAt(k)
											.setOnClickListener(
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															// Walks every button: the others get the plain
															// background, and the matching index gets the
															// highlight and pushes its items into the adapter. A
															// non-numeric category id would make parseInt throw
															// NumberFormatException.
															int id = v.getId();
															for (int k = 0; k < mList
																	.size(); k++) {
																if (id != k) {
																	leftContainer
																			.getChildAt(
																					k)
																			.setBackgroundResource(
																					R.color.window_bg);
																} else {
																	currentSelectCatagory = mList
																			.get(k);
																	leftContainer
																			.getChildAt(
																					id)
																			.setBackgroundResource(
																					R.drawable.group_bg);
																	productCatagroyAdapter
																			.setList(mList
																					.get(k).items);
																	if (currentSelectCatagory.id != null) {
																		int groupID = Integer
																				.parseInt(currentSelectCatagory.id);
																		productCatagroyAdapter
																				.setGroupId(groupID);
																	}
																	productCatagroyAdapter
																			.notifyDataSetChanged();
																}

															}
														}
													});
								}
							}
						}
					});
				}
			});
			// Dismissed right after the fetch is issued, not when its data arrives.
			commprogress.dismiss();
		} else {
			// Without a location, this retries every 100 ms for as long as one is missing. A
			// location arriving after one second means about ten retries.
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					request();
				}
			}, 100);
		}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registration is paired with onDetach, so the receiver lives exactly as long as the
		// fragment is attached.
		registerMeReceiver();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		unRegisterMeReceiver();
	}
	
	/**
	 * Acts only on the address-change action, when both coordinates are non-empty and come_from
	 * equals 10. A missing come_from reads as -1 and is ignored. The coordinate strings are parsed
	 * into the shared location before the reload.
	 */
	public class AddressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d("CategoryFragment", " onReceive ");
			if (action.equals("com.teneke.addr.change")) {
				AddressInfo addr = (AddressInfo) intent.getSerializableExtra(Constants.ADDRESSINFO);
				int comeType = intent.getIntExtra("come_from", -1);
				LogUtil.d("CategoryFragment", "接收到地址变动 : " + addr.getLat() + " , "
						+ addr.getLng()+", come type: "+comeType);

				if (TextUtils.isEmpty(addr.getLat()) == false
						&& TextUtils.isEmpty(addr.getLng()) == false
						&& comeType == 10) {
					
					// 更新位置信息
					LogUtil.d("CategoryFragment", "更新定位地址");
					MeApplication.locate.setLat(Double.parseDouble(addr.getLat()));
					MeApplication.locate.setLng(Double.parseDouble(addr.getLng()));
					
					ThreadUtil.runAtMain(new Runnable() {

						@Override
						public void run() {
							
							// resetData must come first: it sets hasLocation back to false,
							// without which request would do nothing.
							resetData();
							request();
						}
					});
					
				}

			} 

		}
	}
}
