/*
 * Shows the user's shopping cart grouped by store, with check boxes per SKU and per store,
 * quantity buttons, a message field per store, and bars for paying or deleting. NetApi.getCart
 * fills the list taken from the Cart singleton (mDataRefer), and CartAdapter renders that same
 * list. Each check or quantity change edits the CartSku choice or quantity fields in place, then
 * notifyCheckedChanged recomputes the selected count and total and redraws. Checking a SKU, a
 * store or check-all clears every other store, so paying sends a single store to
 * ConfirmOrderActivity. A receiver registered in onAttach refetches on "com.refresh.cart", and the
 * inflated layout is reused across onCreateView calls.
 */
package com.altalor.shiyike.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.altalor.shiyike.R;
import com.altalor.shiyike.activity.ConfirmOrderActivity;
import com.altalor.shiyike.activity.LoginActivity;
import com.altalor.shiyike.activity.MainActivity;
import com.altalor.shiyike.activity.ProductDetailActivity;
import com.altalor.shiyike.adapter.CommonAdapter;
import com.altalor.shiyike.adapter.ViewHolder;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.Cart;
import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.lib.volley.ImageUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.ICartListener;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.NumberUtils;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.widget.CustomCartNumDialog;
import com.altalor.shiyike.widget.CustomCartNumDialog.OnNumberListener;
import com.altalor.shiyike.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for the edit, login, pay, delete and "more" buttons. Network callbacks
 * reach the fields below through ThreadUtil.runAtMain, so UI and list state are only touched from
 * those posted runnables and from UI callbacks.
 */
public class CartFragment extends Fragment implements OnClickListener{
	/**
	 * Cached login state: read from MeApplication in onCreateView, set true after a successful
	 * fetch and false on ret 401. getCount reads it to decide whether an empty cart shows the
	 * empty-cart text.
	 */
	private boolean isLogined = false;
	private View layout,layoutNull,layoutEditBar,layoutPayBar,layoutOper;
	private SwipeMenuListView mListView;
	private TextView mTvEdit,mTvPrice,mTvTotal,mTvCount;
	private CheckBox mBtnCheckAll,mBtnCheckAllEdit;
	private View mViewLogin;// 显示
	private CartAdapter mAdapter;
	private MeApplication mApp = null;
	/**
	 * Position of the store whose message field was last touched, or -1 for none. convert gives
	 * focus back to that row after a rebind, so typing is not lost when notifyDataSetChanged
	 * rebuilds the rows.
	 */
	private int mIndex = -1;
	/**
	 * List taken from the Cart singleton in initView and handed to the adapter. initData clears
	 * and refills it in place, so the adapter sees new data without being given a new list.
	 */
	private ArrayList<CartStore> mDataRefer = null;
	private CartReceiver mCartReceiver = null;
	/**
	 * Sum of the quantities of chosen SKUs, not a count of rows; recomputed by
	 * notifyCheckedChanged. pay and deleteInCart treat 0 as nothing selected.
	 */
	private int num = 0;
	private double price;
	/**
	 * True while the delete bar replaces the pay bar. editInCart toggles it, resetEditStatu clears
	 * it, and getCount clears it when a logged-in cart is empty.
	 */
	private boolean isEdit = false;
	private CustomDialog dialog;
	
	private CustomCartNumDialog modifyNumDialog;   //修改购物车数量
    /**
     * Both flags start true. Unchecking a SKU sets both to false. Checking a SKU or a store sets
     * boxoutclickstate back to true.
     */
    boolean boxoutstate=true;//小的checkbox是否点击了
    /**
     * While boxoutclickstate is false, unchecking a store box leaves that store's SKU choices as
     * they are. While both flags are false, unchecking check-all does not clear any choices.
     */
    boolean boxoutclickstate=true;//外部的checkbox是否点击了

	// 全选
	private OnCheckedChangeListener checkAllListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mBtnCheckAll.setChecked(isChecked);
			mBtnCheckAllEdit.setChecked(isChecked);
			// Checking selects only the first store's SKUs (see checkAll). Unchecking clears
			// everything unless the flags show that a SKU box was just unchecked.
			if (isChecked) {
				checkAll();
			} else if (!boxoutstate && !boxoutclickstate) {
				System.out.println("内部的box点击");
			} else {
				cancelAll();
			}
			// Runs on every path, so totals and rows follow the new choice flags.
			notifyCheckedChanged();
		}
	};
    
	/**
	 * Called from onAttach, so getActivity is non-null here. The broadcast makes initData fetch
	 * the cart again.
	 */
	private void registerMeReceiver() {
		LogUtil.d("", "CartReceiver------");
		mCartReceiver = new CartReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.refresh.cart");
		getActivity().registerReceiver(mCartReceiver, intentFilter);
	}

	/**
	 * Called from onDetach. The null check keeps a second call from unregistering a receiver that
	 * is no longer registered.
	 */
	private void unRegisterMeReceiver() {
		LogUtil.d("", "CartReceiver------");
		if (mCartReceiver != null) {
			getActivity().unregisterReceiver(mCartReceiver);
			mCartReceiver = null;
		}
	} 
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Login state is re-read on every view creation, since the user may have logged in or out
		// while the view was gone.
		mApp = (MeApplication) getActivity().getApplication();
		isLogined = mApp.isLogined();

		if (layout != null) {			
			initData();			
			if (isLogined) {
				mViewLogin.setVisibility(View.GONE);
			}else{
				layoutOper.setVisibility(View.GONE);
			}
		}else{
			layout = inflater.inflate(R.layout.fragment_cart, container, false);
			initView();
			if (isLogined) {
				mViewLogin.setVisibility(View.GONE);
				isLogined = true;
			} else {
				layoutOper.setVisibility(View.GONE);
				layoutEditBar.setVisibility(View.GONE);
				layoutPayBar.setVisibility(View.GONE);
			}
			// Order matters: initView fills the fields that setOnListener and initListView use,
			// and initListView creates mAdapter and mListView before the fetch callback calls
			// notifyCheckedChanged and smoothScrollToPosition.
			setOnListener();
			initListView();
			initData();
		}
		return layout;
	}
	
	/**
	 * Every button here goes to onClick. Both check-all boxes share checkAllListener.
	 */
	private void setOnListener() {
		mTvEdit.setOnClickListener(this);
		layoutEditBar.setOnClickListener(this);
		layoutPayBar.setOnClickListener(this);
		layout.findViewById(R.id.btn_login_cart).setOnClickListener(this);
		layout.findViewById(R.id.btn_delete).setOnClickListener(this);
		layout.findViewById(R.id.tv_pay).setOnClickListener(this);
		layout.findViewById(R.id.btn_more).setOnClickListener(this);
		mBtnCheckAll.setOnCheckedChangeListener(checkAllListener);
		mBtnCheckAllEdit.setOnCheckedChangeListener(checkAllListener);
	}

	/**
	
	 * @Description: 初始化控件
	 */
	private void initView() {	
		mDataRefer = Cart.getInstance().getCartStore();;
		layoutNull = layout.findViewById(R.id.layout_null);
        mTvEdit = (TextView) layout.findViewById(R.id.tv_edit_cart);
		mTvPrice = (TextView) layout.findViewById(R.id.tv_price);
		mTvTotal = (TextView) layout.findViewById(R.id.tv_total);
		mTvCount = (TextView) layout.findViewById(R.id.tv_count);		
		mBtnCheckAll = (CheckBox) layout.findViewById(R.id.btn_check_all);
		mBtnCheckAllEdit = (CheckBox) layout.findViewById(R.id.btn_check_all_deit);
		mViewLogin = layout.findViewById(R.id.layout_login_cart);
		layoutEditBar = layout.findViewById(R.id.layout_edit_bar);
		layoutPayBar = layout.findViewById(R.id.layout_pay_bar);
		layoutOper = layout.findViewById(R.id.layout_oper_bar);
	}

	/**
	
	 * @Description: 初始化购物车数据
	 */
	private void initData() {

		// The request is only made when the singleton has a store list. If it is null, nothing is
		// fetched and the view keeps what it showed.
		if (Cart.getInstance().getCartStore()!=null) {
			NetApi.getInstance().getCart(new ICartListener() {
				
				@Override
				public void onCartInfo(final int ret, CartSku info, final ArrayList<CartStore> cstores,final String error) {

					// The cart callback posts its work with runAtMain before touching views or
					// mDataRefer.
					ThreadUtil.runAtMain(new Runnable() {

						@Override
						public void run() {
							LogUtil.d("", "get cart info: " + String.valueOf(cstores));

							// ret 0 means success. displayCart only logs. The list is refilled,
							// the singleton's total is set from getTotalNumber, totals and rows
							// are recomputed, the list scrolls to the top, and the count-changed
							// broadcast is sent.
							if (ret == 0) {
								LogUtil.d("", "get cart succeed");
								displayCart(cstores);
								isLogined = true;
								
								/*将mdata中的信息清空，添加获取的信息*/
								mDataRefer.clear();
								mDataRefer.addAll(cstores);
								
								Cart.getInstance().setTotalNumber(getTotalNumber());
								notifyCheckedChanged();
								
								mListView.smoothScrollToPosition(0);					

								notifyInCartNumChanged();								
							} else {
								LogUtil.d("", "get cart failed");
								LogUtil.d("", "## ret : " + ret + " error code: " + error);
								// ret 401 is handled as logged out: the login prompt is shown and
								// the empty text and operation bar are hidden. Any other failure
								// only shows a toast.
								if (ret == 401) {
									isLogined = false;
									mViewLogin.setVisibility(View.VISIBLE);
									layoutNull.setVisibility(View.GONE);
									layoutOper.setVisibility(View.GONE);
								} else {
									ToastUtils.showToast(getActivity(), "刷新失败");
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	
	 * @Description: 处理购物车数据
	 */
	public void displayCart(ArrayList<CartStore> cstores) {
		// Logging only. Null stores and null SKUs are skipped, and a null list does nothing.
		if (cstores != null) {
			LogUtil.d("", "cart store count: " + cstores.size());

			for (CartStore cstore : cstores) {
				if (cstore != null) {
					LogUtil.d("", "cart store id: " + cstore.getId());
					LogUtil.d("", "cart store name: " + cstore.getName());

					if (cstore.getSkus() != null && cstore.getSkus().size() > 0) {
						for (CartSku csku : cstore.getSkus()) {
							if (csku != null) {
								LogUtil.d("", "cart id: " + csku.getId());
								LogUtil.d("", "cart sku id: " + csku.getSkuId());
								LogUtil.d("", "cart sku name: " + csku.getSkuName());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sums over chosen SKUs in every store. Example: A at 12.5 with quantity 2 chosen, and B at 3
	 * with quantity 1 not chosen, gives num 2 and price 25.0. notifyDataSetChanged then calls
	 * getCount, which sets bar visibility, and rebinds rows so check boxes and store subtotals
	 * match the flags.
	 */
	private void notifyCheckedChanged() {
		price = 0;
		num = 0;//选中的商品数量
		int storeCount = mDataRefer.size();
		for (int i = 0; i < storeCount; i++) {
			ArrayList<CartSku> cskus = mDataRefer.get(i).getSkus();
			if (cskus != null && cskus.size() > 0) {
				for (CartSku csku : cskus) {
	
					if (csku != null && csku.getIsChoosed() == 1) {
						num += csku.getQuantity();
						price += csku.getPrice() * csku.getQuantity();
					}
				}
								
			}
		}

		mTvPrice.setText(NumberUtils.formatPrice(price));
		mAdapter.notifyDataSetChanged();
	}

	// 只能有一个店铺商品被选中
	private void setStoreCheck(int index) {
		// Makes index the only store with choices: each SKU there is set to 1 and each SKU
		// elsewhere to 0. Example: stores S0 with two SKUs and S1 with one, index 1, gives S0 0,0
		// and S1 1. An out-of-range index only logs.
		int storeCount = mDataRefer.size();

		if (index >= 0 && index < storeCount) {
			for (int i = 0; i < storeCount; i++) {
				ArrayList<CartSku> cskus = mDataRefer.get(i).getSkus();

				if (cskus != null && cskus.size() > 0) {
					for (CartSku csku : cskus) {
						if (csku != null && index == i) {
							csku.setIsChoosed(1);
						} else {
							if (csku != null)
								csku.setIsChoosed(0);
						}
					}
				}
			}
		} else {
			LogUtil.e("", "index is large than store count");
		}
	}

	// 将其他店铺商品setUnCheck
	private void setOtherStoreUnCheck(int checkIndex) {
		// Clears every other store but leaves the choices inside checkIndex untouched. Used after
		// one SKU is checked, so partial choices within that store survive. An out-of-range index
		// only logs.
		int storeCount = mDataRefer.size();

		if (checkIndex >= 0 && checkIndex < storeCount) {
			for (int i = 0; i < storeCount; i++) {
				ArrayList<CartSku> cskus = mDataRefer.get(i).getSkus();

				if (i != checkIndex && cskus != null && cskus.size() > 0) {
					for (CartSku csku : cskus) {
						if (csku != null) {
							csku.setIsChoosed(0);
						}
					}
				}
			}
		} else {
			LogUtil.e("", "index is large than store count");
		}
	}

	/**
	 * Subtotal of the chosen SKUs of one store, shown in its header. A null store or missing SKU
	 * list gives 0. Example: chosen 2 × 4.0 plus chosen 1 × 1.5 gives 9.5.
	 */
	private double calcStorePrice(CartStore cstore) {
		double storeSum = 0;
		if (cstore != null) {
			ArrayList<CartSku> cskus = cstore.getSkus();
			if (cskus != null && cskus.size() > 0) {
				for (CartSku csku : cskus) {
					if (csku != null && csku.getIsChoosed() == 1) {
						storeSum += csku.getPrice() * csku.getQuantity();
					}
				}
			}
		}
		return storeSum;
	}
	
	private void notifyInCartNumChanged() {
		// Global broadcast with action "broadcast_filter" and extra "refresh_incart". It carries
		// no count, only the marker. Needs an attached activity.
		Intent intent = new Intent();
		intent.setAction("broadcast_filter");
		intent.putExtra("broadcast_intent", "refresh_incart");
		getActivity().sendBroadcast(intent);
	}

	/**

	 * @Description: 设置listview

	 */
	private void initListView() {
		mListView = (SwipeMenuListView) layout.findViewById(R.id.listView_cart);
		// One row per store, bound to mDataRefer itself. SKU taps are handled by the child views
		// built in convert, so the list-level item click does nothing.
		mAdapter = new CartAdapter(getActivity(), mDataRefer, R.layout.item_fragment_cart_parent_list);
		mListView.setAdapter(mAdapter);//父项Adapter
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 复用layout前先从父容器中移除
		ViewGroup parent = (ViewGroup) layout.getParent();
		parent.removeView(layout);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 20000 is the request code gotoLogin uses, and 50000 the one gotoDetail uses.
		switch (requestCode) {
		case 20000:// 登录
			// On result 20001 the stored login_type picks the extras. Type 1 reads "uid". Type 2
			// reads "screen_name" as uid and "profile_image_url" as icon. Any other type passes
			// empty strings to MainActivity.setIsLogined.
			if (resultCode == 20001) {
				String uid = "";
				String icon = ""; // 第三方登录icon
				int type = getActivity().getSharedPreferences("login_type", Context.MODE_PRIVATE).getInt("login_type", 0);
				switch (type) {
				case 1:
					uid = data.getStringExtra("uid");
					break;
				case 2:
					uid = data.getStringExtra("screen_name");
					icon = data.getStringExtra("profile_image_url");
					break;
				}
				// 更新登录标识
				mViewLogin.setVisibility(View.GONE);
				((MainActivity) getActivity()).setIsLogined(true, uid, icon);
			}
			break;
		case 50000:// 商品详情
			// Back from product detail: the cart is refetched. notifyCheckedChanged runs at once
			// on the current list, and the fetch callback recomputes again once data arrives.
			initData();
			notifyCheckedChanged();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit_cart:// 编辑
			editInCart();
			break;
		case R.id.btn_login_cart:// 登录
			gotoLogin();
			break;
		case R.id.tv_pay:// 支付
			pay();
			break;
		case R.id.btn_delete:// 删除购物车中商品
			deleteSkuDialog();
			break;
		case R.id.btn_more:
		{		
			// The cast assumes the host activity is MainActivity, the same assumption
			// onActivityResult makes.
			MainActivity  activity= (MainActivity) getActivity();
			activity.activeCategory();
		}

			break;
		default:
			break;
		}
	}

	/**

	 * @Description: 支付

	 */
	private void pay() {
		// num is the summed quantity of chosen SKUs, so 0 means nothing is chosen and no store
		// index is looked up.
		if (num == 0) {
			ToastUtils.showToast(getActivity(), "您还没有选择商品哦！");
		} else {
			gotoPay();
		}
	}

	private void gotoPay() {
		// Choices are kept to one store, so the first store with a chosen SKU is the one to pay.
		// Only that CartStore goes to ConfirmOrderActivity.
		int choosedIndex = getChooseStore();

		// Calls the token-based isLogined() method, not the cached isLogined field. The order
		// screen opens only when NetApi holds a non-empty token.
		if (isLogined()) {
			Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
			intent.putExtra("cart_store", mDataRefer.get(choosedIndex));
			startActivity(intent);
			getActivity().overridePendingTransition(0, 0);
		} else {
			ToastUtils.showToast(getActivity(), "你还没有登录哦");
			gotoLogin();
		}
	}

	/**
	 * True only for a non-null, non-empty NetApi token. Kept separate from the isLogined field,
	 * which follows fetch results.
	 */
	private boolean isLogined() {
		boolean ret = false;
		String token = NetApi.getInstance().getToken();
		if (token != null && !token.equals("")) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Logs the store and the id, name and choice flag of each of its SKUs. A null store or an
	 * empty SKU list logs nothing past the header.
	 */
	private void displayChoosedSku(CartStore cstore) {

		if (cstore != null) {
			LogUtil.d("", "## store id: " + cstore.getId() + " ,store name: " + cstore.getName());

			ArrayList<CartSku> cskus = cstore.getSkus();
			if (cskus != null && cskus.size() > 0) {
				for (CartSku csku : cskus) {
					LogUtil.d("", "## sku id: " + csku.getSkuId() + " ,sku name: " + csku.getSkuName() + " , isChoosed: " + csku.getIsChoosed());

					if (csku != null && csku.getIsChoosed() == 1) {

					}

				}
			}
		}
	}

	/**
	 * Scans stores in order, and the labelled break leaves both loops at the first chosen SKU.
	 * Example: S0 has none chosen and S1's second SKU is chosen, giving 1. Returns 0 when nothing
	 * is chosen or the list is empty, so callers check num first.
	 */
	private int getChooseStore() {
		int ret = 0;
		boolean isChoosed = false;
		int storeCount = mDataRefer.size();
		back: for (int i = 0; i < storeCount; i++) {
			CartStore cstore = mDataRefer.get(i);
			for (CartSku csku : cstore.getSkus()) {
				if (csku.getIsChoosed() == 1) {
					ret = i;
					isChoosed = true;
					break back;
				}
			}

		}
		return ret;
	}

	// 全选只选中第一个店铺的商品
	private void checkAll() {
		for (int i = 0; i < mDataRefer.size(); i++) {
			CartStore cstore = mDataRefer.get(i);
			LogUtil.d("", "### store " + i + " name: " + cstore.getName());
			if (i == 0) {
				if (null != cstore && cstore.getSkus() != null) {
					for (int j = 0; j < cstore.getSkus().size(); j++) {

						cstore.getSkus().get(j).setIsChoosed(1);
					}
				}
			} else {
				if (null != cstore && cstore.getSkus() != null) {
					for (int j = 0; j < cstore.getSkus().size(); j++) {

						cstore.getSkus().get(j).setIsChoosed(0);
					}
				}
			}
		}		
	}

	/**
	 * Sets every SKU in every store to unchosen. Null stores and missing SKU lists are skipped.
	 */
	private void cancelAll() {
		for (int i = 0; i < mDataRefer.size(); i++) {
			CartStore cstore = mDataRefer.get(i);
			if (null != cstore && cstore.getSkus() != null) {
				for (int j = 0; j < cstore.getSkus().size(); j++) {

					cstore.getSkus().get(j).setIsChoosed(0);
				}
			}
		}
	}

	private void deleteItem(int position) {

	}
	
	@Override
	public void onResume() {
		// Returning to this fragment always leaves edit mode, so the pay bar shows again.
		super.onResume();
       /*只要返回到这个页面就都在为非编辑状态*/
			LogUtil.d("", "###### onResume isEdit: " + isEdit);
			resetEditStatu();
	}
		
	private void resetEditStatu() {
		
		// Does nothing when not editing. Otherwise it restores the label, shows the operation and
		// pay bars and hides the delete bar.
		if (isEdit) {
			
			isEdit = !isEdit;
			mTvEdit.setText("编辑");
			layoutOper.setVisibility(View.VISIBLE);
			layoutPayBar.setVisibility(View.VISIBLE);
			layoutEditBar.setVisibility(View.GONE);
		}
	}
	/**
	
	 * @Description: 编辑购物车
	 */
	private void editInCart() {
       /*在购物车中点击编辑*/
		LogUtil.d("", "###### editInCart isEdit: " + isEdit);
		// Toggles edit mode. The operation bar is shown either way, and the pay bar and delete bar
		// swap.
		isEdit = !isEdit;
		layoutOper.setVisibility(View.VISIBLE);
		if (isEdit) {
			//完成并显示删除按钮
			mTvEdit.setText("完成");
			layoutPayBar.setVisibility(View.GONE);
			layoutEditBar.setVisibility(View.VISIBLE);
		} else {
			mTvEdit.setText("编辑");
			layoutPayBar.setVisibility(View.VISIBLE);
			layoutEditBar.setVisibility(View.GONE);
		}
	}
	
	/**
	
	 * @Description: 删除购物车中商品弹出框
	
	 */
	private void deleteSkuDialog() {	
		
		// num is a quantity sum, so one chosen SKU with quantity 3 reads as 3 items.
		String content = String.format("确定删除%d件商品", num);
		
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
        customBuilder.setTitle("删除");
        customBuilder.setContent(content);
        customBuilder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                int which) {
                                	dialog.dismiss();
                                }
                        }).setPositiveButton("确定",			
                                new DialogInterface.OnClickListener() {
                                        // Confirming closes the dialog, then deletes every chosen
                                        // SKU. The dialog field keeps the latest dialog.
                                        public void onClick(DialogInterface dialog,
                                                        int which) {
                                        	dialog.dismiss();
                                            deleteInCart();
                                        }
                                });
        dialog = customBuilder.create();
        dialog.show();
	}
	
	/**
	
	 * @Description: 修改商品数量对话框
	
	 */
	private void modifyNumDialog(final int storeId, final int cartId, int quantity){

        // The dialog starts with this SKU's store id, cart id and quantity. Its add callback
        // closes it through the modifyNumDialog field, which is assigned before show, then calls
        // modifyCartNum with the entered quantity.
        CustomCartNumDialog.Builder customBuilder = new CustomCartNumDialog.Builder(getActivity());
        customBuilder.setCartQuantity(storeId,cartId,quantity);       
        customBuilder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                int which) {
                                	dialog.dismiss();
                                }
                        }).setAddListener(new OnNumberListener() {
							
							@Override
							public void onAdd(final int storeId, final int cartId,final int quantity) {
								
								modifyNumDialog.dismiss();
								modifyCartNum(storeId, cartId, quantity);
							}
						});
        modifyNumDialog = customBuilder.create();
        modifyNumDialog.show();
		
	}
	private void deleteInCart() {	/*这点编辑点完成后 -删除完成，修改编辑状态*/
		// Sends one deleteCart request, by cart id as a string, for each chosen SKU. Each reply is
		// handled on its own: with N chosen SKUs there are N toasts, and each success triggers its
		// own refetch.
		if (num == 0) {
			ToastUtils.showToast(getActivity(), "您还没有选择商品哦！");
		} else {
			for (int i = 0; i < mDataRefer.size(); i++) {
				final CartStore cstore = mDataRefer.get(i);

				if (cstore != null && cstore.getSkus() != null) {
					for (int j = 0; j < cstore.getSkus().size(); j++) {
						final CartSku csku = cstore.getSkus().get(j);
						if (csku.getIsChoosed()== 1) {
							NetApi.getInstance().deleteCart("" + csku.getId(), new ICartListener() {

							@Override
							public void onCartInfo(final int ret, final CartSku info, ArrayList<CartStore> cStores, final String error) {

								ThreadUtil.runAtMain(new Runnable() {

									@Override
									public void run() {
										LogUtil.d("", "delete cart info: " + String.valueOf(info));
										if (ret == 0) {
											LogUtil.d("", "delete succeed");
											ToastUtils.showToast(getActivity(), "删除成功");
											// The singleton drops the SKU by SKU id and store id
											// before the refetch replaces the list.
											Cart.getInstance().deleteSkuFromCart(csku.getSkuId(), cstore.getId());
											initData();

										} else {
											LogUtil.d("", "delete cart failed");
											LogUtil.d("", "## ret : " + ret + " error code: " + error);
											ToastUtils.showToast(getActivity(), "删除失败");
										}
										// Leaves edit mode whether the delete succeeded or failed.
										resetEditStatu();
									}
								});
							}
						});
						}

					}
				}

			}
		}
	}
	
	
	private void modifyCartNum(final int storeId,final int cartId,final int newQuantity) {
		// The server is changed first; the local list changes only when ret is 0. The SKU is found
		// by store id, then cart id, and only the first store with a matching id is searched. The
		// singleton total moves by the difference: 2 to 5 removes 2 and adds 5, a net 3.
		NetApi.getInstance().modifyFormCart(cartId, newQuantity, new ICartListener() {

			@Override
			public void onCartInfo(final int ret, final CartSku info, final ArrayList<CartStore> cStores, final String error) {

				ThreadUtil.runAtMain(new Runnable() {

					// Set when the SKU is found. Only then are totals, rows and the count
					// broadcast refreshed.
					boolean isFound=false;
					@Override
					public void run() {
						LogUtil.d("", "add shop info: " + String.valueOf(info));
						
						if (ret == 0) {
							LogUtil.d("", "add succeed");
																
							for (int i = 0; i < mDataRefer.size(); i++) {
								
								CartStore cstore = mDataRefer.get(i);
								if(cstore.getId()==storeId){
									for(int j=0;j<cstore.getSkus().size();j++){
										CartSku csku=cstore.getSkus().get(j);
										if(csku.getId()==cartId){
											int quantity=csku.getQuantity();
											Cart.getInstance().reduceSku(quantity);
											Cart.getInstance().addSku(newQuantity);
											csku.setQuantity(newQuantity);
											isFound=true;
											break;
										}
									}
									break;
								}
									
							}
							if(isFound)
								{
							notifyCheckedChanged();
							notifyInCartNumChanged();
							
                            LogUtil.d("", "new add number:" + newQuantity);
							
								}
							
						} else {
							LogUtil.d("", "add failed");
							LogUtil.d("", "## ret : " + ret + " error code: " + error);
							ToastUtils.showToast(getActivity(), "添加失败");

						}
					}
				});
			}
		});
		
	}
	
	/**
	 * One row per store. Each bind rebuilds that store's SKU child views. storeDatas is the list
	 * passed in, which is mDataRefer.
	 */
	class CartAdapter extends CommonAdapter<CartStore> {		
		Context contextData;
		List<CartStore> storeDatas;

		public CartAdapter(Context context, List<CartStore> datas, int layoutId) {
			super(context, datas, layoutId);
			contextData = context ;
			storeDatas = datas;
		}
		@Override
		public int getCount() {
			if (mDataRefer.size() == 0 && isLogined) {
				mListView.setVisibility(View.GONE);
				// 不显示编辑按钮和bottombar
				mTvEdit.setVisibility(View.GONE);
				layoutOper.setVisibility(View.GONE);
				layoutEditBar.setVisibility(View.GONE);
				layoutPayBar.setVisibility(View.GONE);
				// 显示购物车空文字
				layoutNull.setVisibility(View.VISIBLE);
				isEdit = false; // 重置状态
			} else if (mDataRefer.size() == 0 && !isLogined) { // 未登录时默认购物车为空
				mListView.setVisibility(View.GONE);
				// 不显示编辑按钮和bottombar
				mTvEdit.setVisibility(View.GONE);
				layoutOper.setVisibility(View.GONE);
				layoutEditBar.setVisibility(View.GONE);
				layoutPayBar.setVisibility(View.GONE);
				// 不显示购物车空文字
				layoutNull.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mTvEdit.setVisibility(View.VISIBLE);
				layoutOper.setVisibility(View.VISIBLE);
				layoutNull.setVisibility(View.GONE); // 隐藏购物车空文字
				if (isEdit) { // 编辑状态则显示编辑bottombar
					layoutEditBar.setVisibility(View.VISIBLE);
				} else { // 非编辑状态则显示普通bottombar
					layoutPayBar.setVisibility(View.VISIBLE);
				}
			}
			return mDataRefer.size();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		/**
		 * Saves each change to the store message into the CartStore at the position kept in the
		 * EditText's plain tag. Empty text is ignored, so clearing the field never erases a saved
		 * message.
		 */
		class MyTextWatcher implements TextWatcher
		{
			private ViewHolder mHolder;
			
			public MyTextWatcher(ViewHolder holder)
			{
				mHolder = holder;
			}
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
				LogUtil.d("", "## afterTextChanged: " + s.toString());
				if (null != s && !"".equals(s.toString())) {
					LogUtil.d("", "## afterTextChanged111: " + s.toString());
					// Plain tag holding the store position, set in convert. The watcher itself is
					// under the keyed tag R.id.EtUserMsg.
					Integer cartPosi = (Integer) ((EditText)mHolder.getView(R.id.EtUserMsg)).getTag();
					if (null != cartPosi) {
						int position = cartPosi;
						// 保存店铺留言
						storeDatas.get(position).setUserMsg(s.toString());
					}
				}
			}			
		}
		@Override
		public void convert(ViewHolder holder, final CartStore cartstore) {			
			CheckBox determine_chekbox=holder.getView(R.id.determine_chekbox);
			
			// h counts chosen SKUs. The store box is checked only when h equals the SKU count.
			// Example: 2 of 3 chosen leaves it unchecked. A store with no SKUs gives 0 == 0 and is
			// checked.
			int h=0;
			for(CartSku csku:mDataRefer.get(holder.getPosition()).getSkus()){
				   if(csku.getIsChoosed()==1){
					   h++;
				   }
			 }
			// The listener is removed before setChecked so that setting state from data doesn't
			// run the user logic, which would call setStoreCheck and clear other stores.
			determine_chekbox.setOnCheckedChangeListener(null);
			final int storeIndex = holder.getPosition();
			System.out.println("store indexA: "+storeIndex+", h:"+h);
			if(mDataRefer.get(storeIndex).getSkus().size()==h){
				System.out.println("执行过来了");
			    determine_chekbox.setChecked(true);
			    
				}else{
					System.out.println("如果有一个没选中，则店不选中");
					 determine_chekbox.setChecked(false);
					
					}
			// A user check chooses all of this store and clears every other store. A user uncheck
			// clears this store's SKUs only while boxoutclickstate is true.
			determine_chekbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		        @Override
		        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					LogUtil.d("", "store indexB: "+storeIndex+", determine_chekbox: "+isChecked+", boxoutstate: "+boxoutstate);
					 
					CartStore cstore = mDatas.get(storeIndex);//父项是否选中
					if (isChecked) {						
						setStoreCheck(storeIndex);
						
			             boxoutclickstate=true;
									
					} else {
						
						if(boxoutclickstate){
							for(CartSku csku :cstore.getSkus()){							
								csku.setIsChoosed(isChecked?1:0);
								}							
						}else{
							LogUtil.d("", "内部的box点击");
						}
					}
					notifyCheckedChanged();
				}
			});

			TextView tvStoreName = holder.getView(R.id.tv_store_name);
			TextView tvStorePrice = holder.getView(R.id.tv_store_price);
			tvStoreName.setText(cartstore.getName());// 商铺名称
		
			final EditText etUserMsg = holder.getView(R.id.EtUserMsg);
			// Plain tag stores the row position for MyTextWatcher. The keyed tag below holds the
			// current watcher, so the two don't collide.
			etUserMsg.setTag(storeIndex);
			etUserMsg.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// ACTION_UP records this row for focus restore. Returning false lets the
					// EditText still handle the touch, placing the cursor and showing the
					// keyboard.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mIndex = storeIndex;
					}
					return false;
				}
			});

			// Clears text left over from a reused row. The old watcher is still attached here, but
			// it ignores empty text.
			etUserMsg.setText(null);
			// A reused row keeps one watcher: the one of the previous bind is removed first.
			etUserMsg.removeTextChangedListener((TextWatcher) etUserMsg.getTag(R.id.EtUserMsg));
			MyTextWatcher watcher = new MyTextWatcher(holder);
			etUserMsg.setTag(R.id.EtUserMsg, watcher);
			etUserMsg.addTextChangedListener(watcher);

			String value = cartstore.getUserMsg();
			LogUtil.d("", "user msg: " + value);
			// Only a non-empty saved message is written back, with the cursor at its end. This
			// runs with the new watcher attached, which stores the same text again.
			if (!CString.isNullOrEmpty(value)) {
				etUserMsg.setText(value.toString());
				Editable ea = etUserMsg.getText();
				Selection.setSelection(ea, ea.length());
			}
			etUserMsg.clearFocus();
			// Focus is cleared on every row and given back only to the row the user last touched.
			if (mIndex != -1 && mIndex == storeIndex) {
				etUserMsg.requestFocus();
			}

			final LinearLayout add_shoping_item = holder
					.getView(R.id.add_shoping_item);
			
			// Reused rows keep their old SKU views, so they are removed before this store's views
			// are inflated.
			add_shoping_item.removeAllViews();		
			tvStorePrice.setText(NumberUtils.formatPrice(calcStorePrice(cartstore)));

			for (int skuIndex = 0; skuIndex < cartstore.getSkus().size(); skuIndex++) {
				
				final int finalI = skuIndex;
				final CartSku carsku=cartstore.getSkus().get(skuIndex);
				View inflate= View.inflate(contextData, R.layout.item_fragment_cart_list, null);
				Button btnAdd=(Button) inflate.findViewById(R.id.btn_cart_add);					
				Button btnNum=(Button) inflate.findViewById(R.id.btn_cart_num_edit);					
				Button btnReduce=(Button) inflate.findViewById(R.id.btn_cart_reduce);					
				TextView tvName=(TextView) inflate.findViewById(R.id.tv_goods_name);
				TextView tvPrice=(TextView) inflate.findViewById(R.id.tv_goods_price);
				CheckBox checkBox=(CheckBox) inflate.findViewById(R.id.btn_sku_check);
				ImageView avatar=(ImageView) inflate.findViewById(R.id.img_goods);
				TextView tvModel=(TextView) inflate.findViewById(R.id.tv_model_value);
				TextView tvFlag=(TextView) inflate.findViewById(R.id.tv_sku_tag);
				
				// The mode string is a JSON array whose items are joined with "+". Example:
				// ["Red","L"] gives "Red+L". Null, empty or "[]" shows blank.
				if (carsku.getMode()!=null && !carsku.getMode().equals("") && !carsku.getMode().equals("[]")) {
					JSONArray jsonArray=JSONArray.parseArray(carsku.getMode());
					StringBuilder stringBuilder=new StringBuilder();
					for (int ii = 0; ii < jsonArray.size(); ii++) {
						String str=jsonArray.getString(ii);
						stringBuilder.append(str+"+");
					}
					tvModel.setText(stringBuilder.deleteCharAt(stringBuilder.length() -1).toString());
				}else {
					tvModel.setText("");
				}
				tvName.setText(carsku.getSkuName());
				btnNum.setText(""+carsku.getQuantity());
				tvPrice.setText("¥"+carsku.getPrice());
				ImageUtils.getImageFromSuffix(carsku.getAvatar(), avatar,R.drawable.img_loading_gridview, R.drawable.img_loading_gridview);
				checkBox.setEnabled(true);
				Log.d("", "CHOOSE VIEW:"+carsku.getSkuId()+" ,check statu: "+carsku.getIsChoosed());
                  // Attached before setChecked below, so binding can run it too. For a SKU shown
                  // as chosen it re-applies the same choice. Checking chooses this SKU and clears
                  // other stores. Unchecking clears it and sets both flags false, so a later store
                  // or check-all uncheck leaves the remaining choices.
                  checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {															
	                    @Override
	                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	                    	if(isChecked){         			
								cartstore.getSkus().get(finalI).setIsChoosed(1);
								setOtherStoreUnCheck(storeIndex);
	                             boxoutclickstate=true;
	                             System.out.println("子控件选中执行过来");
	                         }else{	                        	
								cartstore.getSkus().get(finalI).setIsChoosed(0);							
	                             boxoutclickstate=false;
	                             boxoutstate=false;
	                         }	                                     
	                        notifyCheckedChanged();	                        
	                    }
	                }); 
                  checkBox.setChecked(carsku.getIsChoosed()==1);
                  if (!CString.isNullOrEmpty(carsku.getFlag())) {
                	  tvFlag.setText(carsku.getFlag());
                	  tvFlag.setVisibility(View.VISIBLE);
				}
                  add_shoping_item.addView(inflate);
                  // Reduce is disabled at quantity 1, matching the guard in OnReduceClick.
                  if(carsku.getQuantity() > 1) {
    					btnReduce.setEnabled(true);
    				} else {
    					btnReduce.setEnabled(false);
    				}
                  btnNum.setOnClickListener(new OnClickListener() {

  					@Override
  					public void onClick(View arg0) {
  	  					
  						// Reads the current quantity at click time, not at bind time.
  						modifyNumDialog(cartstore.getId(),cartstore.getSkus().get(finalI).getId(),cartstore.getSkus().get(finalI).getQuantity());
  					}
  				});  
                  // These listeners keep positions, not objects, and look the SKU up in mDataRefer
                  // when clicked.
                  btnAdd.setOnClickListener(new OnAddClick(storeIndex, skuIndex));
                  btnReduce.setOnClickListener(new OnReduceClick(storeIndex, skuIndex));
                  inflate.findViewById(R.id.layout_item_sku).setOnClickListener(new OnClickListener() {
  					
  					@Override
  					public void onClick(View arg0) {
  						// Opens product detail with request code 50000. onActivityResult refetches
  						// the cart on return.
  						gotoDetail(cartstore.getId(), cartstore.getSkus().get(finalI).getSkuId());						
  					}
  				});
	
			}
			
			
		
			
	
		}
		
	}

	class OnAddClick implements OnClickListener {
		private int mStorePosition;
		private int mSkuPosition;

		public OnAddClick(int storePosi, int skuPosi) {
			mStorePosition = storePosi;
			mSkuPosition = skuPosi;
		}

		@Override
		public void onClick(View v) {
			// Position-based lookup at click time. Example: quantity 3 requests 4. The local
			// quantity changes only after modifyCartNum gets ret 0.
			final int cartId=mDataRefer.get(mStorePosition).getSkus().get(mSkuPosition).getId();
			final int storeId=mDataRefer.get(mStorePosition).getId();
			final int oldQuantity=mDataRefer.get(mStorePosition).getSkus().get(mSkuPosition).getQuantity();
			modifyCartNum(storeId,cartId,oldQuantity+1);
			
		}
	}
	
	class  OnReduceClick implements OnClickListener{
		private int mStorePosition;
		private int mSkuPosition;

		public OnReduceClick(int storePosi, int skuPosi) {
			mStorePosition = storePosi;
			mSkuPosition = skuPosi;
		}

		@Override
		public void onClick(View v) {
			final int cartId=mDataRefer.get(mStorePosition).getSkus().get(mSkuPosition).getId();
			final int storeId=mDataRefer.get(mStorePosition).getId();
			final int oldQuantity=mDataRefer.get(mStorePosition).getSkus().get(mSkuPosition).getQuantity();
			// Quantity never goes below 1 from here. Example: 2 requests 1, and 1 only logs.
			if(oldQuantity>1){
				modifyCartNum(storeId, cartId, oldQuantity-1);
			}else{
				LogUtil.d("", "数量不能减为0");
			}
			
		}
	}
	class CartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "com.refresh.cart" action, the one registered in registerMeReceiver,
			// triggers a refetch.
			if (intent.getAction().equals("com.refresh.cart")) {
				initData();
			}
		}
	}
	
	private void gotoLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// Request code 20000 is matched in onActivityResult, which handles a successful login.
		startActivityForResult(intent, 20000);// 为了登录后刷新数据
	}
	private void gotoDetail(int storeId,int skuId) {
		Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
		intent.putExtra("detail_store_id", storeId);
		intent.putExtra("detail_sku_id", skuId);
		startActivityForResult(intent, 50000);
	}
	
	/**
	 * Sums store.getTotalQuantity over every store, chosen or not. A null or empty list gives 0.
	 * initData pushes this sum into Cart after each successful fetch.
	 */
	private int getTotalNumber() {
		int total = 0;

		if (mDataRefer != null && mDataRefer.size() > 0) {
            for (CartStore store : mDataRefer) {
            	total += store.getTotalQuantity();
            }
			
		}
		return total;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		registerMeReceiver();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		unRegisterMeReceiver();
	}


}
