/*
 * Shows the user's saved addresses in a list loaded through NetApi, and lets the user pick, edit,
 * delete or add an address. The "come_from" extra sets the mode. Value 10 shows every address and
 * the right-hand image. Any other value shows only entries whose type is "address", kept in
 * familyList. Picking a row broadcasts its fields as an AddressInfo and closes the screen, while
 * edit and add open AddTakeGoodsAddressActivity for a result. Delete asks for confirmation and
 * calls the server, and network callbacks switch to the main thread through ThreadUtil.runAtMain
 * before they touch the lists or the adapter.
 */
package com.altalor.shiyike.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.adapter.MyAddressAdapter;
import com.altalor.shiyike.bean.AddressInfo;
import com.altalor.shiyike.bean.MyAddress;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IBaseListener;
import com.altalor.shiyike.netapi.listener.IListListener;
import com.altalor.shiyike.netapi.typedef.JsResponseInfo;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;
import com.altalor.shiyike.utils.Utils;
import com.altalor.shiyike.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class RecieveAddressListActivity extends BaseActivity {
	/**
	 * Request code for the add screen; onActivityResult looks only at result codes, so
	 * ADD_ADDRESS_RESUILT_CODE reloads the list and LOCATION_RESULT_CODE closes this screen,
	 * whatever request they answer.
	 */
	public static final int ADD_ADDRESS_CODE = 111;
	public static final int ADD_ADDRESS_RESUILT_CODE = 888;
	public static final int LOCATION_RESULT_CODE = 555;
	public static final int REFRESH_LIST_RESULT_CODE = 222;
	private ListView mlistview;
	/**
	 * Full list from the server; each load replaces this reference rather than filling the list it
	 * held before.
	 */
	private List<MyAddress> mList;
	/**
	 * Filtered subset used as adapter data when mComeType is not 10; in that mode adapter
	 * positions index into this list, not mList.
	 */
	private List<MyAddress> familyList;
	private MyAddressAdapter myAddressAdapter = null;
	private ImageView operateImg;
	/**
	 * Stays -1 when the extra is absent, which selects the filtered mode like any value other than
	 * 10.
	 */
	private int mComeType = 0;
	private CustomDialog customDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_addr);
		initViews();
		mComeType = getIntent().getIntExtra("come_from", -1);
		// Runs after initViews, which always hides the image first, so only mode 10 makes it
		// visible.
		if (mComeType != 10) {
			operateImg.setVisibility(View.GONE);
		} else {
			operateImg.setVisibility(View.VISIBLE);
		}
		mList = new ArrayList<MyAddress>();
		myAddressAdapter = new MyAddressAdapter(RecieveAddressListActivity.this, mList);
		mlistview.setAdapter(myAddressAdapter);
		// Without a token nothing is loaded and the list stays empty.
		if (!TextUtils.isEmpty(NetApi.getInstance().getToken())) {
			getMyList();
		}
		myAddressAdapter.setDelListener(new MyAddressAdapter.DelListener() {

			@Override
			public void del(int position) {
				newDialogUpdate(position);
			}
		});
		myAddressAdapter.setEditListener(new MyAddressAdapter.EditListener() {

			@Override
			public void edit(int position) {
				MyAddress myAddress = null;
				// The position must be looked up in whichever list the adapter was given,
				// otherwise the wrong address would be edited.
				if (mComeType != 10) {
					myAddress = familyList.get(position);
				} else {
					myAddress = mList.get(position);
				}
				Intent intent = new Intent(RecieveAddressListActivity.this, AddTakeGoodsAddressActivity.class);
				intent.putExtra("bean", myAddress);
				// Any result from the edit screen goes through onActivityResult, so returning
				// ADD_ADDRESS_RESUILT_CODE refreshes the list.
				startActivityForResult(intent, 777);
			}
		});
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				MyAddress myAddress = null;
				if (mComeType != 10) {
					myAddress = familyList.get(arg2);
				} else {
					myAddress = mList.get(arg2);
				}
				// The choice goes out as a broadcast, not an activity result; come_from lets
				// receivers tell which mode sent it.
				Intent refreshCurrentIntent = new Intent("com.teneke.addr.change");
				AddressInfo addressInfo = new AddressInfo();
				addressInfo.lat = myAddress.poiLat;
				addressInfo.lng = myAddress.poiLng;
				addressInfo.id = myAddress.id;
				addressInfo.address = myAddress.address;
				addressInfo.name = myAddress.poiName;
				refreshCurrentIntent.putExtra("come_from", mComeType);
				refreshCurrentIntent.putExtra(Constants.ADDRESSINFO, addressInfo);
				sendBroadcast(refreshCurrentIntent);
				finish();
			}
		});
	}

	private void getMyList() {
		NetApi.getInstance().getMyAddressList(new IListListener() {

			@Override
			public <T> void commonList(final List<T> list) {
				ThreadUtil.runAtMain(new Runnable() {
					@Override
					public void run() {
						// Clearing the old list empties whatever the adapter still holds before
						// the new reference replaces it.
						if (mList.size() > 0) {
							mList.clear();
						}
						// Unchecked cast: the callback is expected to deliver MyAddress items.
						mList = (List<MyAddress>) list;
						if (mComeType != 10) {
							familyList = new ArrayList<MyAddress>();
							for (MyAddress myAddress : mList) {
								// Keeps only entries typed "address"; for example, three entries
								// where one has that type give a one-row list.
								if (myAddress.type.equals("address")) {
									familyList.add(myAddress);
								}
							}
							myAddressAdapter.setList(familyList);
						} else {
							myAddressAdapter.setList(mList);
						}
						// setList alone does not redraw; notifyDataSetChanged makes the ListView
						// rebind.
						myAddressAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	@Override
	public void initDatas() {

	}

	public void initViews() {
		mlistview = (ListView) findViewById(R.id.mlistview);
		operateImg = (ImageView) findViewById(R.id.right_img);
		// Hidden by default; onCreate decides visibility once come_from is read.
		operateImg.setVisibility(View.GONE);
		operateImg.setImageResource(R.drawable.address_mark);
		((TextView) findViewById(R.id.title_textview)).setText("收货地址");
	}

	public void operateClick(View view) {
		// Without a network connection only a toast is shown and location selection is not opened.
		if (!Utils.isNetworkAvailabel(RecieveAddressListActivity.this)) {
			ToastUtil.show(R.string.bad_net);
			return;
		}
		gotoLocation();
	}

	/**增加地址跳转
	 * @param view
	 */
	public void addAddressClick(View view) {
		// With no token the user is sent to log in and this screen closes instead of opening the
		// add form.
		if (TextUtils.isEmpty(NetApi.getInstance().getToken())) {// 登录
			Intent intent = new Intent(RecieveAddressListActivity.this, LoginActivity.class);// 跳转到登录界面
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(RecieveAddressListActivity.this, AddTakeGoodsAddressActivity.class);
			startActivityForResult(intent, ADD_ADDRESS_CODE);
		}

	}

	@Override
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Closes with no transition animation; super is still called and its result returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == LOCATION_RESULT_CODE) {
			finish();
		} else if (resultCode == ADD_ADDRESS_RESUILT_CODE) {
			getMyList();
		}
	}

	private void gotoLocation() {
		Intent intent = new Intent(RecieveAddressListActivity.this, LocationListActivity.class);
		// FROM is set to 2 for the location screen; request code 333 is not checked on return.
		intent.putExtra(Constants.FROM, 2);
		startActivityForResult(intent, 333);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	protected void newDialogUpdate(final int position) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(RecieveAddressListActivity.this);
		customBuilder.setContent("确定删除？");
		customBuilder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
				MyAddress myAddress = null;
				// The address is resolved at confirm time from the same list the adapter shows.
				if (mComeType != 10) {
					myAddress = familyList.get(position);
				} else {
					myAddress = mList.get(position);
				}
				NetApi.getInstance().delMyAddress(myAddress.id, new IBaseListener() {

					@Override
					public void onInfoGot(int ret, JsResponseInfo base, final String info) {
						ThreadUtil.runAtMain(new Runnable() {
							@Override
							public void run() {
								// Only the exact reply text "true" counts as success; any other
								// text leaves the list unchanged and shows a failure toast.
								if (info.equals("true")) {
									if (mComeType != 10) {
										// In filtered mode only familyList loses the entry; mList
										// keeps it until the next load replaces it.
										familyList.remove(familyList.get(position));
										myAddressAdapter.setList(familyList);
									} else {
										mList.remove(mList.get(position));
										myAddressAdapter.setList(mList);
									}
									myAddressAdapter.notifyDataSetChanged();
									ToastUtil.show("删除成功");
								} else {
									ToastUtil.show("操作失败");
								}
							}
						});
					}
				});
			}
		});
		customDialog = customBuilder.create();
		customDialog.show();
	}
}
