/*
 * Shows one store channel's goods as a paged grid, with a banner header and a "load more" footer,
 * and lets the user add or remove each item from the cart. onCreate builds the views in a fixed
 * order, then reads the intent extras and requests the first page. The scroll listener calls
 * refreshMore when the last row is reached, which appends further pages. Network callbacks post
 * their work through ThreadUtil.runAtMain before touching goodsList or any view. goodsList is
 * shared by the adapter, the item click handler and the +/- button listener, which finds its row
 * from the button's view id, while totalCartcount tracks the Cart singleton's total for the badge.
 */
package com.altalor.shiyike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.Cart;
import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;
import com.altalor.shiyike.bean.SKU;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.lib.volley.ImageUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.ICartListener;
import com.altalor.shiyike.netapi.listener.IChannelListener;
import com.altalor.shiyike.netapi.typedef.JsChannelInfo;
import com.altalor.shiyike.netapi.typedef.JsPageInfo;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.NumberUtils;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.widget.SkuGridView;
import com.altalor.shiyike.widget.SkuGridView.OnGridScroll2TopListener;

import java.util.ArrayList;

public class ChannelListActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Page size sent with every channel goods request, for the first page and each later one.
	 */
	public static final int EACHPAGE = 10;
	
	private RelativeLayout mLayoutCartBg;
	private RelativeLayout mLayoutCart;
	private SkuGridView mGridView;
	private View headerView;
	private ImageView mImgBanner;
	private ImageView mImgOverlay;
	private ProgressBar mProgressBar;
	private LinearLayout loadingMoreLayout;
	private ArrayList<SKU> goodsList = new ArrayList<SKU>();
	private GoodsGridAdapter mGridAdapter;
	private TextView mTvSkuNum; //购物车商品数量
	private btnOnClickListener mBtnListener = new btnOnClickListener();
	/**
	 * Badge count; set from Cart at startup and moved by one on each successful add or reduce.
	 */
	private int totalCartcount;//商品总数量
	/**
	 * Total number of goods reported by the server; 0 until the first page arrives, which makes
	 * the footer go at the first adapter refresh if no page info came.
	 */
	private int totalCount = 0 ;
	/**
	 * Row index derived in onScroll and compared with the adapter count to decide when to fetch
	 * the next page.
	 */
	private int lastItem = 0;
	private int startPage = 1;
	/**
	 * Page last requested; the first response overwrites it with the server's page index, and
	 * refreshMore raises it before each further request.
	 */
	private int nextPage = 1;
	private int totalPage = 1;
	private int mSiteId;
	private int mChannelId;
	private String mStoreId;
	private String channelAvatar;

	private LayoutParams WClayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
	private LayoutParams FFlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.MATCH_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: initView must run before setOnListener, which uses mImgOverlay and
		// mLayoutCart, and initProgressBar before initGridView, which adds loadingMoreLayout as
		// the footer.
		initGoods();
		initMenu();
		initProgressBar();
		initView();
		setOnListener();
		initGridView();
		
		initData();
		// The spinner is hidden as soon as the request is sent, not when the response arrives.
		mProgressBar.setVisibility(View.GONE);
	}
	
	public void initData()
	{
		Intent intent = getIntent();
		// store_id defaults to 0 and site_id and channel_id default to -1, so a missing extra
		// fails the check below and no request is made.
		int stroreId = intent.getIntExtra("store_id", 0);
		mSiteId = intent.getIntExtra("site_id",-1);
		mChannelId = intent.getIntExtra("channel_id",-1);
		channelAvatar = intent.getStringExtra("banner_avatar");
		// Kept as a string because refreshMore passes it straight to getChannelGoods.
		mStoreId = stroreId + "";
		if(stroreId > 0 && mSiteId >= 0 && mChannelId >= 0)
			refreshData("" + stroreId, mSiteId, mChannelId);
		else
			LogUtil.d("", "Intents key value is null !!!");
	}
	
	public void refreshData(String storeId, int siteId, int channelId)
	{
		// Always asks for startPage, so this loads or reloads page 1.
		NetApi.getInstance().getChannelGoods(storeId, siteId, channelId, startPage, EACHPAGE, new IChannelListener() {
			
			@Override
			public void onGoodsInfo(int ret, final JsChannelInfo info,
					final JsPageInfo pageInfo, String error) {
				ThreadUtil.runAtMain(new Runnable(){
					@Override
					public void run() {
						if(info != null)
						{
							LogUtil.d("", "## SEARCH SKU: " + info.getList().size());
							// The list is replaced, not appended, so a second call to refreshData
							// does not duplicate goods.
							goodsList.clear();
							goodsList.addAll(info.getList());
							channelAvatar = info.getChannelAvatar();
							if(!CString.isNullOrEmpty(channelAvatar))
								ImageUtils.getImageFromSuffix(info.getChannelAvatar(), mImgBanner, R.drawable.img_home_recomm_default, R.drawable.img_home_recomm_default);
							if(pageInfo != null)
							{
								// total becomes totalCount, count becomes totalPage, and index
								// becomes nextPage, so later paging continues from the page the
								// server reports.
								totalCount = pageInfo.total;
								totalPage = pageInfo.count;
								nextPage = pageInfo.index;
							}
							
							LogUtil.d("", "## totalCount: " + totalCount + ", totalPage:" + totalPage);
							initAapter();
						}
						else 
						{
							// With no info, the current list is only redrawn, and the footer is
							// checked again.
							updateAapter();
						}
					}});
				
				if(pageInfo != null)
				{
					LogUtil.d("", "page count: " + pageInfo.getCount());
					LogUtil.d("", "page index: " + pageInfo.getIndex());
					LogUtil.d("", "page size: " + pageInfo.getSize());
					LogUtil.d("", "page total: " + pageInfo.getTotal());
				}
			}});
	}
	
	private void refreshMore() {
		LogUtil.d("","do get more message");
		// nextPage is raised before the check. For example, with totalPage 3 and nextPage 3 it
		// becomes 4, the toast is shown and no request is sent.
		nextPage++;
		if(nextPage > totalPage)
		{
			ToastUtils.showToast(ChannelListActivity.this, "没有数据了……");
		}else{
			LogUtil.d("", "mStoreId: " + mStoreId + ", mSiteId: " + mSiteId+ ",mChannelId:"+mChannelId+",nextPage:"+nextPage);
			NetApi.getInstance().getChannelGoods(mStoreId, mSiteId, mChannelId, nextPage, EACHPAGE, new IChannelListener(){

				@Override
				public void onGoodsInfo(int ret, final JsChannelInfo info,
						final JsPageInfo pageInfo, String error) {
					ThreadUtil.runAtMain(new Runnable(){
								@Override
								public void run() {
									if(info != null)
									{
										LogUtil.d("", "## SEARCH SKU: " + info.getList().size());
										if(goodsList!=null){
											// New page items go to the end, so grid positions of
											// already shown goods stay the same.
											goodsList.addAll(info.getList());
											updateAapter();
										}
									}
									else
									{
										// the page did not come, so the next scroll asks for it again
										nextPage--;
									}
						
									if(pageInfo != null)
									{
										LogUtil.d("", "page count: " + pageInfo.getCount());
										LogUtil.d("", "page index: " + pageInfo.getIndex());
										LogUtil.d("", "page size: " + pageInfo.getSize());
										LogUtil.d("", "page total: " + pageInfo.getTotal());
									}
								}});
				}
			});
		}
	}
	
	private void initAapter(){
		// Drops the footer once every item is loaded. For example, with totalCount 23, the third
		// page brings the list to 23 and the footer is removed.
		if(mGridAdapter.getCount() >= totalCount)
		{
			mGridView.removeFooterView(loadingMoreLayout);
		}
		mGridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same check as initAapter; used after appended pages and after a failed first load.
	 */
	private void updateAapter()
	{
		if(mGridAdapter.getCount() >= totalCount)
		{
			mGridView.removeFooterView(loadingMoreLayout);
		}
		mGridAdapter.notifyDataSetChanged();
	}

	private void initGoods() {
	}

	private void initMenu() {

		setContentView(R.layout.activity_channel_list);
	}

	public void initProgressBar() {

		// Builds the footer in code: a spinner and the "load more" text centred on the dark
		// background. It is only attached later, by initGridView.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);

		TextView textView = new TextView(this);
		textView.setText(R.string.load_more);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		linearLayout.addView(progressBar, WClayoutParams);
		linearLayout.addView(textView, FFlayoutParams);

		loadingMoreLayout = new LinearLayout(this);
		loadingMoreLayout.setBackgroundColor(getResources().getColor(R.color.dark_global_bg));
		loadingMoreLayout.addView(linearLayout, WClayoutParams);

		loadingMoreLayout.setGravity(Gravity.CENTER);
	}
	
	private void addGridViewHeader()
	{
		// The header holds the back button, which onClick routes to finish(), and the banner image
		// that refreshData fills in.
		headerView = LayoutInflater.from(this).inflate(R.layout.item_channel_header, null, false);
		headerView.measure(0, 0);
		headerView.findViewById(R.id.layout_back).setOnClickListener(this);
		mImgBanner = (ImageView) headerView.findViewById(R.id.img_channel_banner);
		// Returning true consumes every touch on the banner, so nothing else receives it.
		mImgBanner.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				LogUtil.d("", "mImgBanner onTouch!!");
				return true;
			}});
		mGridView.addHeaderView(headerView);
	}

	private void initGridView() {
		mGridView = (SkuGridView) findViewById(R.id.gridView1);
		mGridAdapter = new GoodsGridAdapter();

		// The footer is added as not selectable, so taps on it are not item clicks.
		mGridView.addFooterView(loadingMoreLayout, null, false);
		addGridViewHeader();
		// The header and footer are added before setAdapter.
		mGridView.setAdapter(mGridAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header; other positions map to goodsList index position - 2.
				if(position != 0)
				{
					SKU info = goodsList.get(position - 2);
					gotoDetail( info.getId(), info.getStoreId());
				}
			}
		});

		mGridView.setOnGridScroll2TopListener(new OnGridScroll2TopListener() {
			@Override
			public void scroll2Top() {
			}
		});

		mGridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				// Subtracts 5 from the last visible position. For example, firstVisibleItem 8 and
				// visibleItemCount 6 give lastItem 9, which matches a list of 10 goods.
				lastItem = firstVisibleItem + visibleItemCount - 2 - 3;
				LogUtil.d("", "lastItem: " + lastItem);
				LogUtil.d("","firstVisibleItem:"+firstVisibleItem+", visibleItemCount:"+visibleItemCount+", totalItemCount:"+totalItemCount);
				// The overlay appears once the grid is scrolled away from the top, and tapping it
				// calls setSelection(0).
				if(firstVisibleItem > 0)
				{
					mImgOverlay.setVisibility(View.VISIBLE);
				}
				else
				{
					mImgOverlay.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtil.d("", "### onScrollStateChanged---scrollState: " + scrollState);
				LogUtil.d("", "### onScrollStateChanged---lastItem: " + lastItem + ", adapater count: " + mGridAdapter.getCount() );
				// A page is requested only when more goods remain on the server, scrolling has
				// stopped, and lastItem points at the final loaded item.
				if (totalCount > mGridAdapter.getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& lastItem == mGridAdapter.getCount() - 1)
				{
					refreshMore();
				}
			}
		});
	}

	private void setOnListener() {
		mImgOverlay.setOnClickListener(this);
		mLayoutCart.setOnClickListener(this);
	}

	private void initView() {
		
		mImgOverlay = (ImageView) findViewById(R.id.img_overlay);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mTvSkuNum = (TextView) findViewById(R.id.tv_cart_count);
		mLayoutCartBg = (RelativeLayout)findViewById(R.id.layout_cart_count_bg);
		mLayoutCart = (RelativeLayout)findViewById(R.id.layout_cart_icon);
		// Seeds the badge from the Cart singleton, so counts added on other screens show here.
		totalCartcount = Cart.getInstance().getTotalNumber();
		refreshCartNum();
	}
	
	private void gotoDetail(int skuId,int storeId){
		Intent intent = new Intent(this,ProductDetailActivity.class);
		intent.putExtra("detail_sku_id", skuId);
		intent.putExtra("detail_store_id", storeId);
		startActivity(intent);
	}

	

	@Override
	public void onClick(View v) {
		// Cart opens the cart through MainActivity, the overlay scrolls to the top, and the
		// header's back button closes the screen.
		switch (v.getId()) {
		case R.id.layout_cart_icon:
			gotoCart();
			break;
		case R.id.img_overlay:
			mGridView.setSelection(0);
			break;
		case R.id.layout_category_search_bar:
			gotoSearch();
			break;
		case R.id.layout_back:
			finish();
			break;
		}
	}
	
	private void gotoCart(){		
			// Starts MainActivity and then sends the broadcast action "broadcast_filter" with
			// "from_detail", before closing this screen with no transition animation.
			startActivity(new Intent(this, MainActivity.class));
			Intent intent = new Intent();
			intent.setAction("broadcast_filter");
			intent.putExtra("broadcast_intent", "from_detail");
			sendBroadcast(intent);
			finish();
			overridePendingTransition(0, 0);
	}
	
	private void gotoSearch(){
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		final FragmentManager fm = getSupportFragmentManager();
		fm.getBackStackEntryCount();

		super.onBackPressed();
	}

	public void refreshCartNum() {
		// Posted to the main thread, so it can be called from network callbacks.
		ThreadUtil.runAtMain(new Runnable() {
			@Override
			public void run() {
				if (totalCartcount > 0) {
					mLayoutCartBg.setVisibility(View.VISIBLE);
					// Caps the badge text. For example, 150 shows "99+", and 0 or less hides the
					// badge.
					if(totalCartcount > 99)
						mTvSkuNum.setText("99+");
					else
						mTvSkuNum.setText(totalCartcount + "");
				} else {
					mLayoutCartBg.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public void gotoLogin(Context ctx){
		Intent intent = new Intent(ctx,LoginActivity.class);
		ctx.startActivity(intent);
	}

	class GoodsGridAdapter extends BaseAdapter {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LogUtil.d("", "########  getView  position: " + position);
			final int posi = position;
			// Rows are filled straight from goodsList, not through getItem.
			SKU goodsInfo = goodsList.get(position);
			ViewHolder holder = null;
			if(convertView == null)
			{
				LogUtil.d("", "########  new view: " + position);
				convertView = getLayoutInflater().inflate(R.layout.item_goods_list_grid, null);
				holder = new ViewHolder();
				holder.imgIcon = (NetworkImageView) convertView.findViewById(R.id.img_icon);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tvNum = (Button) convertView.findViewById(R.id.btn_cart_num_edit);
				holder.imgReduce = (Button) convertView.findViewById(R.id.btn_cart_reduce);
				holder.imgAdd = (Button) convertView.findViewById(R.id.btn_cart_add);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag (1 add, 3 reduce) and the view id (row position) are set on every bind,
			// because a recycled row may now show a different position. mBtnListener reads both to
			// find the sku.
			holder.imgReduce.setTag(3);
			holder.imgReduce.setId(posi);
			holder.imgReduce.setOnClickListener(mBtnListener);
			
			holder.imgAdd.setTag(1);
			holder.imgAdd.setId(posi);
			holder.imgAdd.setOnClickListener(mBtnListener);
			// The count shown comes from the Cart singleton. At 0 the count and minus button are
			// hidden and the add button uses its "add one" image.
			int num = Cart.getInstance().getSkuQuantity(goodsInfo.getId(), goodsInfo.getStoreId());
			if (num <= 0) {
				holder.tvNum.setVisibility(View.GONE);
				holder.imgReduce.setVisibility(View.GONE);
				holder.imgAdd.setBackgroundResource(R.drawable.shopping_cart_product_num_add_one);
			} else {
				holder.tvNum.setVisibility(View.VISIBLE);
				holder.imgReduce.setVisibility(View.VISIBLE);
				holder.imgAdd.setBackgroundResource(R.drawable.btn_shopping_cart_product_num_add);
			}
			
			if (goodsInfo != null) {
				holder.tvTitle.setText(goodsInfo.getName());

				holder.tvPrice.setText(NumberUtils.formatPrice(goodsInfo.getPrice()));
				ImageUtils.setNetWorkImageView(holder.imgIcon, goodsInfo.getAvatar(), R.drawable.img_loading_gridview, R.drawable.img_loading_gridview);
				// Redrawn by notifyDataSetChanged after each cart change, so this number follows
				// the Cart singleton.
				holder.tvNum.setText(num+"");

			} else {
				holder.tvTitle.setText("");
				holder.tvPrice.setText("");
				holder.tvNum.setText("");
				holder.imgIcon.setImageResource(R.drawable.img_loading_gridview);
			}
			return convertView;
		}
	
		@Override
		public int getCount() {
			return goodsList.size();
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	class ViewHolder {
		/**
		 * Child views looked up once per inflated row and kept as the row's tag, so recycled rows
		 * skip findViewById.
		 */
		NetworkImageView imgIcon;
		TextView tvTitle;
		TextView tvPrice;
		TextView tvPercent;
		Button tvNum;
		Button imgReduce;
		Button imgAdd;
		ImageView imgVip;
		int count;
	}

	class btnOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// 1为加，3为减
			final Button btn = (Button) v;
			final int pos = v.getId();
			final int tag = (int) v.getTag();
			// The button id holds the row position set in getView, so it indexes goodsList
			// directly.
			final SKU sku = goodsList.get(pos);
			LogUtil.d("" ,"### onclick  getId: " + pos + " ,getTag: " + tag);
			switch (tag) {
			case 1:
				// Disabled until the server answers, so repeated taps don't send several add
				// requests; the callback turns it back on whatever the result.
				btn.setEnabled(false);
				NetApi.getInstance().addtoCart(sku.getId() + "", sku.getStoreId() + "", 1, new ICartListener(){

					@Override
					public void onCartInfo(final int ret,final CartSku info,
							final ArrayList<CartStore> cStores, final String error) {

						ThreadUtil.runAtMain(new Runnable(){
							@Override
							public void run() {
								LogUtil.d("", "add shop info: " + String.valueOf(info));
								btn.setEnabled(true);
								// On success the badge, the Cart singleton and the grid are all
								// updated, so the row shows its new count and minus button.
								if(ret == 0)
								{
									LogUtil.d("", "add succeed");
									totalCartcount++;
									Cart.getInstance().addSku(1);
									Cart.getInstance().addIntoCart(goodsList.get(pos), 1);
									refreshCartNum();
									mGridAdapter.notifyDataSetChanged();
								}
								else
								{
									LogUtil.d("", "add failed");
									// 401 means the user must log in, so the login screen is
									// opened.
									if(ret == 401){
										ToastUtils.showToast(ChannelListActivity.this, "请登录后再购物");
										gotoLogin(ChannelListActivity.this);
									}else{
										LogUtil.d("", "## ret : " + ret + " error code: " + error);
										ToastUtils.showToast(ChannelListActivity.this, "添加失败");
									}
								}
							}});
					}});
				break;
			case 3:
				int skuId = sku.getId();
				int storeId = sku.getStoreId();
				int num = Cart.getInstance().getSkuQuantity(skuId, storeId);
				// A reduce request is sent only when Cart holds at least one of this item;
				// otherwise the tap does nothing.
				if(num > 0 ){
					btn.setEnabled(false);
					NetApi.getInstance().reduceCart(skuId + "", storeId + "", new ICartListener(){

						@Override
						public void onCartInfo(final int ret, final CartSku info,
								final ArrayList<CartStore> cStores, final String error) {
							
							ThreadUtil.runAtMain(new Runnable(){
								@Override
								public void run() {
								LogUtil.d("", "reduce cart info: " + String.valueOf(info));
								btn.setEnabled(true);
								// Success mirrors the add path, lowering the badge and the Cart
								// quantity by one and redrawing rows; any failure only shows a
								// toast.
								if(ret == 0 )
								{
									LogUtil.d("", "reduce succeed");
									totalCartcount--;
									Cart.getInstance().reduceSku(1);
									int storeId = goodsList.get(pos).getStoreId();
									Cart.getInstance().reduceFromCart(storeId, goodsList.get(pos).getId(), 1);
									refreshCartNum();
									mGridAdapter.notifyDataSetChanged();
								}
								else
								{
									LogUtil.d("", "reduce cart failed");
									LogUtil.d("", "## ret : " + ret + " error code: " + error);
									ToastUtils.showToast(ChannelListActivity.this, "减少失败");
								}
								}});
						}
					});
				}
				break;
			}
		}
	}
}
