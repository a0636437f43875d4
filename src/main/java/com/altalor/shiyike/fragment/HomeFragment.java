/*
 * Shows the shop's home screen. It takes one location fix, then fetches home data for those
 * coordinates and fills the banner, up to four channel buttons, two activity images, three
 * hot-goods slots, up to three discount strips with horizontal product lists, and a "you like"
 * grid. Network work runs on a background thread through ThreadUtil, and the result is posted back
 * to the main thread, where refreshHomeUI rebuilds every section from the shared lists. The
 * location callback, pull-to-refresh and the address-change broadcast all reload through
 * refreshHomeData. A click maps its view to an index into one of the lists, parses that item's url
 * into a NaviParam, and opens either ChannelListActivity or ProductDetailActivity.
 */
package com.altalor.shiyike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.altalor.shiyike.R;
import com.altalor.shiyike.activity.ChannelListActivity;
import com.altalor.shiyike.activity.MainActivity;
import com.altalor.shiyike.activity.ProductDetailActivity;
import com.altalor.shiyike.activity.RecieveAddressListActivity;
import com.altalor.shiyike.activity.SearchActivity;
import com.altalor.shiyike.adapter.Adapter_GridView_hot;
import com.altalor.shiyike.adapter.HorizontalListViewAdapter;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.AddressInfo;
import com.altalor.shiyike.bean.Coordinate;
import com.altalor.shiyike.bean.NaviParam;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.lib.volley.ImageUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IHomeDataListener;
import com.altalor.shiyike.netapi.typedef.JsBaseDataInfo;
import com.altalor.shiyike.netapi.typedef.JsHomeInfo;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.Utils;
import com.altalor.shiyike.widget.HomeBannerCycleView;
import com.altalor.shiyike.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private long secondCount = 3 * 60 * 60L;
	/**
	 * Inflated only once per fragment instance and handed back on every later onCreateView, so all
	 * view fields below keep pointing at the same views.
	 */
	private View layout;
	private PullToRefreshScrollView mPtrScrollView;
	/**
	 * Lets the first onResume skip starting the banner cycle; every later resume restarts the
	 * cycling that onPause stopped.
	 */
	private boolean isFirst = true;
	private MeApplication mApp;
	private ImageView mImgActivity1, mImgActivity2;
	private ImageView mImgHot1, mImgHot2, mImgHot3;

	private ImageView mImgRecom1, mImgRecom2, mImgRecom3;

	private TextView mTvAddrName;

	private GridView mGridViewRecom = null;

	private LocationClient mLocClient;

	private Adapter_GridView_hot adapter_GridView_recom;

	private HorizontalListViewAdapter mHorListViewAdapter1;

	private HorizontalListViewAdapter mHorListViewAdapter2;
	private HorizontalListViewAdapter mHorListViewAdapter3;

	private HorizontalListView mListView1;
	private HorizontalListView mListView2;

	private HorizontalListView mListView3;

	/**
	 * The section lists are created in initData and cleared and refilled by refreshHomeUI. Click
	 * handlers index into them, so a view's index matches the order of the server data.
	 */
	private ArrayList<JsBaseDataInfo> mBannerList;

	private ArrayList<JsBaseDataInfo> mChannelList;

	private ArrayList<JsBaseDataInfo> mActivityList;

	private ArrayList<JsBaseDataInfo> mHotGoodsList;

	private ArrayList<JsBaseDataInfo> mDiscountList;

	private ArrayList<JsBaseDataInfo> mYoulikeList;
	private RelativeLayout mLayoutRecom1, mLayoutRecom2, mLayoutRecom3, mLayoutYoulike, mLayoutTheme2, mLayoutTheme3, mLayoutTheme4;
	private HomeBannerCycleView mBannerCycleView;
	/**
	 * Label text taken from the first POI of the location fix, or from the full address when that
	 * name is empty; it stays null when the fix has no POI list.
	 */
	private String mPoiAddress = null;

	private AddrReceiver mReceiver;
	/**
	 * Stays null until the first location callback. Pull-to-refresh checks it before loading, and
	 * the address broadcast does not change it.
	 */
	private Coordinate mLocation;
	/**
	 * Registered in locationAddr and unregistered by its own callback after the first fix.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Pull-to-refresh runs through this task, but it only starts refreshHomeData, which posts its
	 * own background work. It returns null, so onPostExecute has nothing to do; the refresh
	 * indicator is ended in refreshHomeData's main-thread callback instead.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			// mLocation is non-null here because onRefresh executes this task only after checking
			// it.
			refreshHomeData(mLocation.getLat(), mLocation.getLng());
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.d("", "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.d("", "onStop");
	}

	/**
	 * Registers with the host activity, so it needs getActivity() to be non-null. onCreate calls
	 * it and onDestroy undoes it through cancelReceiver, which ties the receiver to the fragment's
	 * lifetime rather than to its view.
	 */
	public void setReceiver() {
		mReceiver = new AddrReceiver();
		IntentFilter filter = new IntentFilter();
		// The only action AddrReceiver acts on.
		filter.addAction("com.teneke.addr.change");
		getActivity().registerReceiver(mReceiver, filter);
	}

	public void cancelReceiver() {
		if (mReceiver != null) {
			LogUtil.d("", "cancelReceiver");

			getActivity().unregisterReceiver(mReceiver);
			// Clearing the field makes a second cancelReceiver call a no-op instead of
			// unregistering twice.
			mReceiver = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		LogUtil.d("", "onCreate");
		setReceiver();

		super.onCreate(savedInstanceState);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("", "onCreateView");
		// When the view is recreated, for example on return from the back stack, the saved layout
		// is returned as is. initData, initView and locationAddr therefore run once per fragment
		// instance, and onDestroyView detaches the layout so it can be attached again.
		if (layout != null) {
			LogUtil.d("", "onCreateView layout should not new layout");
		} else {
			layout = inflater.inflate(R.layout.fragment_home, container, false);
			initData();
			initView();
			// initData must come first because refreshHomeUI fills its lists. initBanner must run
			// before any data arrives because initBannerData uses mBannerCycleView. locationAddr
			// goes last because its callback starts the load that touches every view.
			initBanner();// initView先执行
			locationAddr();
		}
		return layout;
	}

	public void initData() {
		// The cast requires the application class to be MeApplication; the location callback
		// stores the fix through this reference.
		mApp = (MeApplication) getActivity().getApplication();

		mBannerList = new ArrayList<JsBaseDataInfo>();
		mChannelList = new ArrayList<JsBaseDataInfo>();
		mActivityList = new ArrayList<JsBaseDataInfo>();
		mHotGoodsList = new ArrayList<JsBaseDataInfo>();
		mDiscountList = new ArrayList<JsBaseDataInfo>();
		mYoulikeList = new ArrayList<JsBaseDataInfo>();
	}

	/**
	 * Runs on the main thread, posted from refreshHomeData. A null info leaves the screen as it
	 * was. Each section treats a missing or empty list differently: the banner keeps its old
	 * content, most other sections are hidden first and shown again only when data is present.
	 */
	private void refreshHomeUI(JsHomeInfo infos) {
		if (infos == null) {
			return;
		}

		// The banner is rebuilt only for a non-empty list, so an empty or missing list keeps the
		// previous banner running.
		if (infos.getBannerlist() != null && infos.getBannerlist().size() > 0) { // banner板块
			mBannerList.clear();
			mBannerList.addAll(infos.getBannerlist());
			initBannerData();
		} // end banner

		// All four slots are hidden, then setChannelUI shows one slot per item. For example, three
		// channels show theme1 to theme3 and leave theme4 hidden, a fifth item falls into
		// setChannelUI's default branch and is ignored, and an empty list hides all four.
		if (infos.getChannellist() != null) { // 四个按钮板块
			mChannelList.clear();
			layout.findViewById(R.id.layout_home_theme1).setVisibility(View.GONE);
			layout.findViewById(R.id.layout_home_theme2).setVisibility(View.GONE);
			layout.findViewById(R.id.layout_home_theme3).setVisibility(View.GONE);
			layout.findViewById(R.id.layout_home_theme4).setVisibility(View.GONE);
			mChannelList.addAll(infos.getChannellist());
			for (int i = 0; i < mChannelList.size(); i++) {
				setChannelUI(i, mChannelList.get(i).getTitle(), mChannelList.get(i).getIcon());
			}

		} // end if

		// Hidden on every refresh and shown again only for a non-empty list. Only the first two
		// entries are used; with a single entry the second image keeps the default drawable.
		layout.findViewById(R.id.layout_activity).setVisibility(View.GONE);
		if (infos.getActivitylist() != null && infos.getActivitylist().size() > 0) {
			mActivityList.clear();
			mActivityList.addAll(infos.getActivitylist());
			layout.findViewById(R.id.layout_activity).setVisibility(View.VISIBLE);
			// Resetting to the default first keeps the previous refresh's picture from showing
			// while the new image loads.
			mImgActivity1.setImageResource(R.drawable.img_home_recom_default);
			mImgActivity2.setImageResource(R.drawable.img_home_recom_default);

			ImageUtils.getImageFromSuffix(mActivityList.get(0).getIcon(), mImgActivity1, R.drawable.img_home_recom_default, R.drawable.img_home_recom_default);
			if (mActivityList.size() > 1) {
				ImageUtils.getImageFromSuffix(mActivityList.get(1).getIcon(), mImgActivity2, R.drawable.img_home_recom_default, R.drawable.img_home_recom_default);
			}

		} // 活动板块

        // Shown whenever the list is non-null, even when it is empty; refreshRecommChannel then
        // leaves blank titles and default images.
        layout.findViewById(R.id.layout_host_goods).setVisibility(View.GONE);
		if (infos.getHotgoodslist() != null) { // 专题爆款板块
			mHotGoodsList.clear();
			mHotGoodsList.addAll(infos.getHotgoodslist());
            layout.findViewById(R.id.layout_host_goods).setVisibility(View.VISIBLE);
			refreshRecommChannel();
		} // 专题爆款板块

		// Everything is hidden first and then revealed in a cascade: strip n is shown only when
		// the list has more than n entries, and its horizontal list only when that entry has
		// items. For example, two entries where the second has no items show strip 1, list 1 and
		// strip 2, and keep list 2, strip 3 and list 3 hidden.
		mLayoutRecom1.setVisibility(View.GONE);
		mLayoutRecom2.setVisibility(View.GONE);
		mLayoutRecom3.setVisibility(View.GONE);
		mListView1.setVisibility(View.GONE);
		mListView2.setVisibility(View.GONE);
		mListView3.setVisibility(View.GONE);
		if (infos.getRecommendlist() != null && infos.getRecommendlist().size() > 0) {// 横条广告
			mDiscountList.clear();
			mDiscountList.addAll(infos.getRecommendlist());
			mLayoutRecom1.setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.tv_discount_name1)).setText(mDiscountList.get(0).getTitle());
			if (mDiscountList.get(0).getItems() != null && mDiscountList.get(0).getItems().size() > 0) {
				mListView1.setVisibility(View.VISIBLE);
				mHorListViewAdapter1.setDatas(mDiscountList.get(0).getItems());
				mHorListViewAdapter1.notifyDataSetChanged();
			}
			ImageUtils.getImageFromSuffix(mDiscountList.get(0).getIcon(), mImgRecom1, R.drawable.img_home_recomm_default, R.drawable.img_home_recomm_default);
			if (mDiscountList.size() > 1) {
				mLayoutRecom2.setVisibility(View.VISIBLE);
				((TextView) layout.findViewById(R.id.tv_discount_name2)).setText(mDiscountList.get(1).getTitle());
				if (mDiscountList.get(1).getItems() != null && mDiscountList.get(1).getItems().size() > 0) {
					mListView2.setVisibility(View.VISIBLE);
					mHorListViewAdapter2.setDatas(mDiscountList.get(1).getItems());
					mHorListViewAdapter2.notifyDataSetChanged();
				}

				ImageUtils.getImageFromSuffix(mDiscountList.get(1).getIcon(), mImgRecom2, R.drawable.img_home_recomm_default, R.drawable.img_home_recomm_default);

				if (mDiscountList.size() > 2) {
					mLayoutRecom3.setVisibility(View.VISIBLE);
					((TextView) layout.findViewById(R.id.tv_discount_name3)).setText(mDiscountList.get(2).getTitle());
					if (mDiscountList.get(2).getItems() != null && mDiscountList.get(2).getItems().size() > 0) {
						mListView3.setVisibility(View.VISIBLE);
						mHorListViewAdapter3.setDatas(mDiscountList.get(2).getItems());
						mHorListViewAdapter3.notifyDataSetChanged();
					}

					ImageUtils.getImageFromSuffix(mDiscountList.get(2).getIcon(), mImgRecom3, R.drawable.img_home_recomm_default, R.drawable.img_home_recomm_default);
				}
			}
		} else {
			mLayoutRecom1.setVisibility(View.GONE);
			mLayoutRecom2.setVisibility(View.GONE);
			mLayoutRecom3.setVisibility(View.GONE);
		}

		// Only the first entry's items fill the grid; further entries are ignored, which is why
		// the grid click always passes index 0.
		if (infos.getYoulikelist() != null && infos.getYoulikelist().size() > 0) {// 猜你喜欢
			mYoulikeList.clear();
			mYoulikeList.addAll(infos.getYoulikelist());
			mLayoutYoulike.setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.tv_youlike_name)).setText(mYoulikeList.get(0).getTitle());
			adapter_GridView_recom.setData(mYoulikeList.get(0).getItems());
			adapter_GridView_recom.notifyDataSetChanged();
		} else {
			mLayoutYoulike.setVisibility(View.GONE);
		}

		// Returns the scroll view to the top once the new content is in place.
		mPtrScrollView.scrollTo(0, 0);
		return;
	}

	/**
	 * Blanks all three hot-goods slots, then fills them in list order from mHotGoodsList. Slots
	 * past the list size stay blank with default images, and gotoHotgoods uses the same 0 to 2
	 * order for clicks.
	 */
	private void refreshRecommChannel() {
		((TextView) layout.findViewById(R.id.speci_channel_title1)).setText("");
		((TextView) layout.findViewById(R.id.speci_channel_subtitle1)).setText("");
		((TextView) layout.findViewById(R.id.speci_channel_title2)).setText("");
		((TextView) layout.findViewById(R.id.speci_channel_subtitle2)).setText("");
		((TextView) layout.findViewById(R.id.speci_channel_title3)).setText("");
		((TextView) layout.findViewById(R.id.speci_channel_subtitle3)).setText("");

		mImgHot1.setImageResource(R.drawable.img_home_recom_default);
		mImgHot2.setImageResource(R.drawable.img_home_recom_default);
		mImgHot3.setImageResource(R.drawable.img_home_recom_default);
		if (mHotGoodsList != null && mHotGoodsList.size() > 0) {
			((TextView) layout.findViewById(R.id.speci_channel_title1)).setText(mHotGoodsList.get(0).getTitle());
			((TextView) layout.findViewById(R.id.speci_channel_subtitle1)).setText(mHotGoodsList.get(0).getTitlesub());
			ImageUtils.getImageFromSuffix(mHotGoodsList.get(0).getIcon(), mImgHot1, R.drawable.img_home_recom_default, R.drawable.img_home_recom_default);

			if (mHotGoodsList.size() > 1) {
				((TextView) layout.findViewById(R.id.speci_channel_title2)).setText(mHotGoodsList.get(1).getTitle());
				((TextView) layout.findViewById(R.id.speci_channel_subtitle2)).setText(mHotGoodsList.get(1).getTitlesub());
				ImageUtils.getImageFromSuffix(mHotGoodsList.get(1).getIcon(), mImgHot2, R.drawable.img_home_recom_default, R.drawable.img_home_recom_default);

				if (mHotGoodsList.size() > 2) {
					((TextView) layout.findViewById(R.id.speci_channel_title3)).setText(mHotGoodsList.get(2).getTitle());
					((TextView) layout.findViewById(R.id.speci_channel_subtitle3)).setText(mHotGoodsList.get(2).getTitlesub());
					ImageUtils.getImageFromSuffix(mHotGoodsList.get(2).getIcon(), mImgHot3, R.drawable.img_home_recom_default, R.drawable.img_home_recom_default);
				}
			}
		}

	}

	/**
	 * Looks up the views in the inflated layout and wires their listeners. The fragment itself
	 * handles clicks, and onClick dispatches on the view id. It needs layout to be set already.
	 */
	private void initView() {
		mImgActivity1 = (ImageView) layout.findViewById(R.id.img_activity1);
		mImgActivity1.setOnClickListener(this);

		mImgActivity2 = (ImageView) layout.findViewById(R.id.img_activity2);
		mImgActivity2.setOnClickListener(this);

		mImgHot1 = (ImageView) layout.findViewById(R.id.img_speci_channel1);
		mImgHot2 = (ImageView) layout.findViewById(R.id.img_speci_channel2);
		mImgHot3 = (ImageView) layout.findViewById(R.id.img_speci_channel3);

		layout.findViewById(R.id.img_home_search_code).setOnClickListener(this);
		layout.findViewById(R.id.img_home_search).setOnClickListener(this);
		layout.findViewById(R.id.layout_home_search).setOnClickListener(this); // 搜索框绑定事件
		layout.findViewById(R.id.layout_location_search).setOnClickListener(this); // 地址栏绑定事件
        layout.findViewById(R.id.layout_discount1).setOnClickListener(this);

		layout.findViewById(R.id.layout_home_theme1).setOnClickListener(this);
		layout.findViewById(R.id.layout_home_theme2).setOnClickListener(this);
		layout.findViewById(R.id.layout_home_theme3).setOnClickListener(this);
		layout.findViewById(R.id.layout_home_theme4).setOnClickListener(this);

		mTvAddrName = (TextView) layout.findViewById(R.id.tv_home_addr_value);

		mPtrScrollView = (PullToRefreshScrollView) layout.findViewById(R.id.ptrScrollView_home);
		// Allows pulling only from the top, so a pull starts a refresh and nothing loads more at
		// the bottom.
		mPtrScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPtrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Without a fix there are no coordinates to query, so the indicator is ended at
				// once; the first fix loads the home page on its own.
				if (mLocation == null) { // 还没有定位，首次定位后会加载首页
					mPtrScrollView.onRefreshComplete();
					return;
				}
				// A fresh task on every pull, because an AsyncTask instance can be executed only
				// once.
				new GetDataTask().execute();

			}
		});
		layout.findViewById(R.id.img_speci_channel1).setOnClickListener(this);
		layout.findViewById(R.id.img_speci_channel2).setOnClickListener(this);
		layout.findViewById(R.id.img_speci_channel3).setOnClickListener(this);

		// 横条广告
		mLayoutRecom1 = (RelativeLayout) layout.findViewById(R.id.layout_discount1);
		mLayoutRecom2 = (RelativeLayout) layout.findViewById(R.id.layout_discount2);
		mLayoutRecom3 = (RelativeLayout) layout.findViewById(R.id.layout_discount3);
		mImgRecom1 = (ImageView) layout.findViewById(R.id.img_recomm_banner1);
		mImgRecom2 = (ImageView) layout.findViewById(R.id.img_recomm_banner2);
		mImgRecom3 = (ImageView) layout.findViewById(R.id.img_recomm_banner3);

		mImgRecom1.setOnClickListener(this);
		mImgRecom2.setOnClickListener(this);
		mImgRecom3.setOnClickListener(this);

		// 横条广告下的商品listview
		mListView1 = (HorizontalListView) layout.findViewById(R.id.horizon_listview1);
		// Keeps the nested list from taking focus inside the scroll view.
		mListView1.setFocusable(false);
		// Each adapter starts with null data; refreshHomeUI later supplies items with setDatas.
		mHorListViewAdapter1 = new HorizontalListViewAdapter(getActivity(), null);
		mListView1.setAdapter(mHorListViewAdapter1);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 0 selects the first discount strip, and position selects the product within it;
				// the other two lists pass 1 and 2.
				gotoDiscount(0, position);
			}
		});

		mListView2 = (HorizontalListView) layout.findViewById(R.id.horizon_listview2);
		mListView2.setFocusable(false);
		mHorListViewAdapter2 = new HorizontalListViewAdapter(getActivity(), null);
		mListView2.setAdapter(mHorListViewAdapter2);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoDiscount(1, position);
			}
		});

		mListView3 = (HorizontalListView) layout.findViewById(R.id.horizon_listview3);
		mListView3.setFocusable(false);
		mHorListViewAdapter3 = new HorizontalListViewAdapter(getActivity(), null);
		mListView3.setAdapter(mHorListViewAdapter3);
		mListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoDiscount(2, position);
			}
		});

		mLayoutYoulike = (RelativeLayout) layout.findViewById(R.id.layout_youlike);
		mGridViewRecom = (GridView) layout.findViewById(R.id.home_gridview_recom);
		mGridViewRecom.setFocusable(false);
		adapter_GridView_recom = new Adapter_GridView_hot(getActivity());
		// Starts empty; refreshHomeUI supplies the first "you like" entry's items.
		adapter_GridView_recom.setData(null);
		mGridViewRecom.setAdapter(adapter_GridView_recom);
		mGridViewRecom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Always strip 0, matching refreshHomeUI, which shows only the first "you like"
				// entry.
				gotoYoulikeSku(0, position);
			}
		});

		mPtrScrollView.scrollTo(10, 20);
	}

	private void activeCategory() {
		// The cast means this works only when the host activity is MainActivity.
		MainActivity mainact = (MainActivity) getActivity();
		mainact.activeCategory();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.d("", "onDestroyView");
		// The layout outlives its view lifecycle. Removing it from its parent lets the next
		// onCreateView return it, since Android refuses to add a view that still has a parent.
		ViewGroup parent = (ViewGroup) layout.getParent();
		parent.removeView(layout);
	}

	private void initBanner() {
		// A page click passes imageInfo.index, the position assigned in initBannerData, to
		// gotoTopBanner, which indexes mBannerList with it.
		mBannerCycleView = (HomeBannerCycleView) layout.findViewById(R.id.banner_cycleview);
		mBannerCycleView.setOnPageClickListener(new HomeBannerCycleView.OnPageClickListener() {

			@Override
			public void onClick(View imageView, HomeBannerCycleView.ImageInfo imageInfo) {
				LogUtil.d("", "onclick banner index: " + imageInfo.value);
				gotoTopBanner(imageInfo.index);
			}
		});

	}

	private void initBannerData() {
		// Builds one ImageInfo per banner item, carrying its list position i and its icon. The
		// callback below creates an ImageView for each page when the cycle view asks for it, using
		// the banner default drawable both while loading and on failure.
		List<HomeBannerCycleView.ImageInfo> imageInfos = new ArrayList<HomeBannerCycleView.ImageInfo>();

		for (int i = 0; i < mBannerList.size(); i++) {
			imageInfos.add(new HomeBannerCycleView.ImageInfo(i, mBannerList.get(i).getIcon(), "测试", "测试"));
		}

		mBannerCycleView.loadData(imageInfos, new HomeBannerCycleView.LoadImageCallBack() {

			@Override
			public ImageView loadAndDisplay(final HomeBannerCycleView.ImageInfo imageInfo) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// imageInfo.image holds the icon string passed in when the list was built above.
				ImageUtils.getImageFromSuffix(imageInfo.image.toString(), imageView, R.drawable.img_home_banner_default, R.drawable.img_home_banner_default);
				return imageView;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each case maps a view to a fixed index into the matching section list, so view order and
		// list order must stay aligned.
		switch (v.getId()) {

		case R.id.img_home_search_code:
			MainActivity mainact = (MainActivity) getActivity();
			mainact.scanQRCode();
			break;

		// 收货地址
		case R.id.layout_location_search:
			gotoDelivery();
			break;

		// search
		case R.id.layout_home_search:
		case R.id.img_home_search:
			gotoSearch();
			break;

		// Theme buttons 1 to 4 map to channel indexes 0 to 3, the same order setChannelUI uses to
		// show them.
		case R.id.layout_home_theme1:
			gotoSpeciChannel(0);
			break;
		case R.id.layout_home_theme2:
			gotoSpeciChannel(1);
			break;
		case R.id.layout_home_theme3:
			gotoSpeciChannel(2);
			break;
		case R.id.layout_home_theme4:
			gotoSpeciChannel(3);
			break;

		case R.id.img_activity1:
			gotoActivitySku(0);
			break;

		case R.id.img_activity2:
			gotoActivitySku(1);
			break;

		case R.id.img_recomm_banner1:
			gotoDiscountAvatar(0);
			break;
		case R.id.img_recomm_banner2:
			gotoDiscountAvatar(1);
			break;
		case R.id.img_recomm_banner3:
			gotoDiscountAvatar(2);
			break;

		case R.id.img_speci_channel1:
			gotoHotgoods(0);
			break;
		case R.id.img_speci_channel2:
			gotoHotgoods(1);
			break;
		case R.id.img_speci_channel3:
			gotoHotgoods(2);
			break;
		default:
			break;
		}
	}

	// 四个按钮跳转，index为第几个按钮
	private void gotoSpeciChannel(int index) {
		LogUtil.d("", "## gotoTopBanner() index: ");

		// A missing index or a null url makes the click do nothing; for example, index 3 with
		// three channels fails the size check. Otherwise homeUrlSwitch parses the url: a channel
		// type gets the item's avatar attached and opens the channel list, a detail type opens the
		// product page, and a null or any other result only shows the display-only toast.
		if (mChannelList != null && mChannelList.size() > index && mChannelList.get(index).getUrl() != null) {
			NaviParam navi = (NaviParam) Utils.homeUrlSwitch(mChannelList.get(index).getUrl());
			if (navi != null && navi.getParamType() == Utils.PARAM_TYPE_CHANNEL) {
				navi.setChannelAvatar(mChannelList.get(index).getChannelAvatar());
				gotoChannelDetail(navi);
			} else if (navi != null && navi.getParamType() == Utils.PARAM_TYPE_DETAIL) {
				gotoDetail(navi.getSkuId(), navi.getStoreId());
			} else { // None or invalid
				ToastUtils.showToast(getActivity(), "仅显示");
			}
		}
	}

	private void setChannelUI(int index, String name, String url) {
		// The icon is read from mChannelList at the same index, so the list must be filled before
		// this call, as refreshHomeUI does. Each slot has its own fallback drawable.
		switch (index) {
		case 0:
			layout.findViewById(R.id.layout_home_theme1).setVisibility(View.VISIBLE);
			TextView t0 = (TextView) layout.findViewById(R.id.tv_theme_name1);
			ImageView i0 = (ImageView) layout.findViewById(R.id.img_theme_icon1);
			t0.setText(name);
			ImageUtils.getImageFromSuffix(mChannelList.get(index).getIcon(), i0, R.drawable.home_center_menu_hour, R.drawable.home_center_menu_hour);
			break;
		case 1:
			layout.findViewById(R.id.layout_home_theme2).setVisibility(View.VISIBLE);
			TextView t1 = (TextView) layout.findViewById(R.id.tv_theme_name2);
			ImageView i1 = (ImageView) layout.findViewById(R.id.img_theme_icon2);
			t1.setText(name);
			ImageUtils.getImageFromSuffix(mChannelList.get(index).getIcon(), i1, R.drawable.home_center_menu_reserve, R.drawable.home_center_menu_reserve);
			break;
		case 2:
			layout.findViewById(R.id.layout_home_theme3).setVisibility(View.VISIBLE);
			TextView t2 = (TextView) layout.findViewById(R.id.tv_theme_name3);
			ImageView i2 = (ImageView) layout.findViewById(R.id.img_theme_icon3);
			t2.setText(name);
			ImageUtils.getImageFromSuffix(mChannelList.get(index).getIcon(), i2, R.drawable.home_center_menu_sale, R.drawable.home_center_menu_sale);
			break;
		case 3:
			layout.findViewById(R.id.layout_home_theme4).setVisibility(View.VISIBLE);
			TextView t3 = (TextView) layout.findViewById(R.id.tv_theme_name4);
			ImageView i3 = (ImageView) layout.findViewById(R.id.img_theme_icon4);
			t3.setText(name);
			ImageUtils.getImageFromSuffix(mChannelList.get(index).getIcon(), i3, R.drawable.home_center_menu_lovesale, R.drawable.home_center_menu_lovesale);
			break;

		default:
			break;
		}
	}

	private void gotoChannelDetail(NaviParam navi) {
		// The channel screen receives the store, site and channel ids plus the avatar that the
		// caller copied from the clicked item.
		Intent i = new Intent(getActivity(), ChannelListActivity.class);
		i.putExtra("store_id", navi.getStoreId());
		i.putExtra("site_id", navi.getSiteId());
		i.putExtra("channel_id", navi.getChannelId());
		i.putExtra("banner_avatar", navi.getChannelAvatar());
		startActivity(i);
	}

	// 横条广告
	private void gotoDiscount(int index, int skuIndex) {
		// Unlike the other goto methods, this one opens the product page for any parsed NaviParam
		// without checking its type; a null parse does nothing.
		if (mDiscountList != null && mDiscountList.get(index) != null && mDiscountList.get(index).getItems().get(skuIndex).getUrl() != null) {
			NaviParam navi = (NaviParam) Utils.homeUrlSwitch(mDiscountList.get(index).getItems().get(skuIndex).getUrl());
			if (navi != null) {
				gotoDetail(navi.getSkuId(), navi.getStoreId());
			}
		}
	}

	// 活动
	private void gotoActivitySku(int index) {
		// Same routing as gotoSpeciChannel, for the two activity images.
		if (mActivityList != null && mActivityList.size() > index && mActivityList.get(index).getUrl() != null) {
			NaviParam navi = (NaviParam) Utils.homeUrlSwitch(mActivityList.get(index).getUrl());
			if (navi != null && navi.getParamType() == Utils.PARAM_TYPE_CHANNEL) {
				navi.setChannelAvatar(mActivityList.get(index).getChannelAvatar());
				gotoChannelDetail(navi);
			} else if (navi != null && navi.getParamType() == Utils.PARAM_TYPE_DETAIL) {
				gotoDetail(navi.getSkuId(), navi.getStoreId());
			} else { // None or invalid
				ToastUtils.showToast(getActivity(), "仅显示");
			}
		}
	}

	private void gotoHotgoods(int index) {
		// Same routing for the three hot-goods slots, indexed as refreshRecommChannel filled them.
		if (mHotGoodsList != null && mHotGoodsList.size() > index && mHotGoodsList.get(index).getUrl() != null) {
			NaviParam navi = (NaviParam) Utils.homeUrlSwitch(mHotGoodsList.get(index).getUrl());
			if (navi != null && navi.getParamType() == Utils.PARAM_TYPE_CHANNEL) {
				navi.setChannelAvatar(mHotGoodsList.get(index).getChannelAvatar());
				gotoChannelDetail(navi);
			} else if (navi != null && navi.getParamType() == Utils.PARAM_TYPE_DETAIL) {
				gotoDetail(navi.getSkuId(), navi.getStoreId());
			} else { // None or invalid
				ToastUtils.showToast(getActivity(), "仅显示");
			}
		}
	}

	// 横条广告的大图跳转
	private void gotoDiscountAvatar(int discountIndex) {
		LogUtil.d("", "## gotoRecommAvatar1()");
		// Routes the large strip image like the other sections; the items under the strip go
		// through gotoDiscount instead.
		if (mDiscountList != null && mDiscountList.size() > 0 && mDiscountList.get(discountIndex).getUrl() != null) {
			NaviParam navi = (NaviParam) Utils.homeUrlSwitch(mDiscountList.get(discountIndex).getUrl());
			if (navi != null && navi.getParamType() == Utils.PARAM_TYPE_CHANNEL) {
				navi.setChannelAvatar(mDiscountList.get(discountIndex).getChannelAvatar());
				gotoChannelDetail(navi);
			} else if (navi != null && navi.getParamType() == Utils.PARAM_TYPE_DETAIL) {
				gotoDetail(navi.getSkuId(), navi.getStoreId());
			} else { // None or invalid
				ToastUtils.showToast(getActivity(), "仅显示");
			}
		}
	}

	// 猜你喜欢跳转
	private void gotoYoulikeSku(int youlikeIndex, int skuIndex) {
		// Reads the clicked product from the given entry's item list and always opens the product
		// page when the url parses.
		if (mYoulikeList != null && mYoulikeList.size() > 0 && mYoulikeList.get(youlikeIndex).getItems().get(skuIndex).getUrl() != null) {
			NaviParam navi = (NaviParam) Utils.homeUrlSwitch(mYoulikeList.get(youlikeIndex).getItems().get(skuIndex).getUrl());
			if (navi != null) {
				gotoDetail(navi.getSkuId(), navi.getStoreId());
			}
		}
	}

	private void gotoDetail(int skuId, int storeId) {
		Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
		// The product screen receives the sku and store ids under these two keys.
		intent.putExtra("detail_sku_id", skuId);
		intent.putExtra("detail_store_id", storeId);
		startActivity(intent);
	}

	private void gotoSearch() {
		Intent intent = new Intent(getActivity(), SearchActivity.class);
		startActivity(intent);
		// Passing 0 for both animations opens the search screen with no transition animation.
		getActivity().overridePendingTransition(0, 0);
	}

	private void gotoDelivery() {
		Intent intent = new Intent(getActivity(), RecieveAddressListActivity.class);
		// 10 is the come_from value AddrReceiver requires before it applies a broadcast address to
		// the home screen.
		intent.putExtra("come_from", 10);
		startActivity(intent);
		getActivity().overridePendingTransition(0, 0);
	}

	public void locationAddr() {
		// 地址定位
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		option.setIsNeedLocationPoiList(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	public void refreshPoiAddress() {
		// Posted to the main thread because the location callback may not run there. A null
		// mPoiAddress leaves the label empty.
		ThreadUtil.runAtMain(new Runnable() {

            @Override
            public void run()
            {
                mTvAddrName.setText(mPoiAddress);
            }
        });

	}

	public void refreshHomeData(final double lat, final double lng) {
		// Every reload goes through here: a background thread sends the request, and the callback
		// is posted back to the main thread. The pull-to-refresh indicator is ended on both
		// success and failure. Only ret 0 updates the screen; any other code shows a retry toast
		// and keeps the old content.
		ThreadUtil.runAtBg(new Runnable() {

			@Override
			public void run() {
				int regionType = -1;
				NetApi.getInstance().getHomeData(regionType, lat, lng, new IHomeDataListener() {

					@Override
					public void onDataInfo(final int ret, final JsHomeInfo info) {
						ThreadUtil.runAtMain(new Runnable() {

                            @Override
                            public void run()
                            {
                                mPtrScrollView.onRefreshComplete();
                                if (ret == 0) {
                                    refreshHomeUI(info);
                                } else {
                                    ToastUtils.showToast(getActivity(), "加载失败，请重试");
                                }
                            }
                        });
					}
				});
			}
		});
	}

	// 顶部大图
	private void gotoTopBanner(int bannerIndex) {
		LogUtil.d("", "## gotoTopBanner() index: ");
		// bannerIndex is the ImageInfo index set in initBannerData. Routing follows the same
		// channel, detail or toast pattern as the other sections.
		if (mBannerList.get(bannerIndex).getUrl() != null) {
			NaviParam navi = (NaviParam) Utils.homeUrlSwitch(mBannerList.get(bannerIndex).getUrl());
			if (navi != null && navi.getParamType() == Utils.PARAM_TYPE_CHANNEL) {
				navi.setChannelAvatar(mBannerList.get(bannerIndex).getChannelAvatar());
				gotoChannelDetail(navi);
			} else if (navi != null && navi.getParamType() == Utils.PARAM_TYPE_DETAIL) {
				gotoDetail(navi.getSkuId(), navi.getStoreId());
			} else { // None or invalid
				ToastUtils.showToast(getActivity(), "仅显示");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isFirst) {
			// Restarts the cycling that onPause stopped. The first resume is skipped because the
			// banner has no data yet at that point.
			mBannerCycleView.startImageCycle();
		}
		isFirst = false;
		LogUtil.d("", "onResume");

	}

	@Override
	public void onPause() {
		super.onPause();
		mBannerCycleView.stopImageCycle();
		LogUtil.d("", "onPause");
	}

	@Override
	public void onDestroy() {
		// The client is still set only if no fix has arrived; after a fix the listener has already
		// stopped it and set it to null.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// 退出时销毁定位
		cancelReceiver();
		super.onDestroy();
		LogUtil.d("", "onDestroy");
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location){
			// The buffer is used only for the log line below.
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			// The fix is stored app-wide and in mLocation; setting mLocation is what lets
			// pull-to-refresh start loading.
			Coordinate coo = new Coordinate(location.getLatitude(), location.getLongitude(), null, null);
			mApp.setLocate(coo);
			mLocation = coo;

			LogUtil.d("", "LOCATION Addr: " + location.getAddrStr());
			// Prefers the first POI's name and falls back to the full address string when that
			// name is null or empty. Without a POI list, mPoiAddress keeps its earlier value.
			if (location.getPoiList() != null && location.getPoiList().size() > 0) {
				Poi poi = location.getPoiList().get(0);
				LogUtil.d("", "LOCATION  poi.getName: " + poi.getName());
				mPoiAddress = poi.getName();
				if (CString.isNullOrEmpty(mPoiAddress)) {
					mPoiAddress = location.getAddrStr();
				}

				LogUtil.d("", "LOCATION  mPoiAddress: " + mPoiAddress);

			}

			LogUtil.d("", "LOCATION: " + sb.toString());

			// Updates the label and then loads the home data for this fix. This first load is what
			// fills the screen after start-up.
			refreshPoiAddress();
			refreshHomeData(coo.getLat(), coo.getLng());

			// Unregistering and stopping makes the request single-shot. Setting the field to null
			// tells onDestroy there is nothing left to stop.
			mLocClient.unRegisterLocationListener(myListener); // 定位一次后，设置为null
			if (mLocClient != null) {
				mLocClient.stop();
				mLocClient = null;
			}
		}

	}

	public class AddrReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			LogUtil.d("HomeFragment", " onReceive ");

			// The same action string that setReceiver registered.
			if (action.equals("com.teneke.addr.change")) {
				final AddressInfo addr = (AddressInfo) intent.getSerializableExtra(Constants.ADDRESSINFO);
				int comeType = intent.getIntExtra("come_from", -1);

				// Acts only when an address with non-empty lat and lng arrives and come_from is
				// 10, the value gotoDelivery sends. A lat or lng that is not numeric makes
				// Double.parseDouble throw.
				if (addr != null && !TextUtils.isEmpty(addr.getLat()) && !TextUtils.isEmpty(addr.getLng())) {
					if (comeType == 10) {
						LogUtil.d("HomeFragment", "更新定位地址");
						LogUtil.d("HomeFragment", "接收到地址变动 : " + addr.getLat() + " , " + addr.getLng() + ", come type: " + comeType);

						final double tLat = Double.parseDouble(addr.getLat());
						final double tLng = Double.parseDouble(addr.getLng());
						// Updates the shared MeApplication.locate but not mLocation, so a later
						// pull-to-refresh still queries the original fix.
						MeApplication.locate.setLat(tLat);
						MeApplication.locate.setLng(tLng);

						ThreadUtil.runAtMain(new Runnable() {

                            @Override
                            public void run()
                            {

                                // Shows the address's name when it has one, otherwise its full
                                // address.
                                if (!CString.isNullOrEmpty(addr.getName())) {
                                    mTvAddrName.setText(addr.getName());

                                } else {
                                    mTvAddrName.setText(addr.getAddress());
                                }
                            }
                        });

						// Reloads the home sections for the chosen address's coordinates.
						refreshHomeData(tLat, tLng);
					}
				}

			}
		}
	}
}
