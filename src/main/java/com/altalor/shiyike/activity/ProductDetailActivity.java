/*
 * Shows one product's detail page: it reads a sku id and a store id from the launching intent,
 * fetches the product, and puts two fragments inside a DragLayout so the user can drag from the
 * first page to a second picture-text page. The bottom bar follows or unfollows the product, adds
 * it to the cart, or goes to the home page. Each network reply is handled on the main thread and
 * updates the shared fields productInfo, isCollect, skuNum and the cart count. Picking another
 * spec comes back through onModelSelect, which reloads productInfo and refreshes both fragments.
 */
package com.altalor.shiyike.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.utils.Log;
import com.altalor.shiyike.R;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.Cart;
import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;
import com.altalor.shiyike.bean.PictureTextInfo;
import com.altalor.shiyike.bean.ProductInfo;
import com.altalor.shiyike.bean.SKU;
import com.altalor.shiyike.fragment.ProductFirstSetionFragment;
import com.altalor.shiyike.fragment.ProductSectionFragment;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IBaseListener;
import com.altalor.shiyike.netapi.listener.ICartListener;
import com.altalor.shiyike.netapi.listener.IListener;
import com.altalor.shiyike.netapi.typedef.JsResponseInfo;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;
import com.altalor.shiyike.widget.CommonProgress;
import com.altalor.shiyike.widget.CustomModelSelect;
import com.altalor.shiyike.widget.DragLayout;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends FragmentActivity implements
		View.OnClickListener, CustomModelSelect.OnModelClickListener {

	private List<String> mImgesList;

	public ProductSectionFragment secFragment;
	private ProductFirstSetionFragment firstFragment;

	private ProductInfo productInfo;

	/**
	 * Count shown on the cart badge: it starts from Cart.getInstance().getTotalNumber() in
	 * initData and grows by the quantity of each successful add; nothing here lowers it.
	 */
	private int hasAddProductInCartNum;

	/**
	 * Reset to 0 whenever a new spec is loaded in getProductDetailByModel, and handed to the first
	 * fragment as its selected number.
	 */
	private int skuNum = 0; // 该规格添加次数

	/**
	 * A value of -1 marks a missing intent extra. storeId is later overwritten with the product's
	 * own store id in add2Cart.
	 */
	private int skuId = -1;
	private int storeId = -1;
	private String productId;

	/**
	 * Mirrors the icon on mcollectTv and decides whether a tap calls collection() or
	 * uncollection().
	 */
	private boolean isCollect;

	RelativeLayout mCartLayout;
	TextView mTvInCartNum;
	TextView mcollectTv;
	public LinearLayout backLinear;
	public DragLayout dragLayout;

	private LinearLayout bottomOperatorLinear;

	public ProductInfo getProductInfo() {
		return productInfo;
	}

	public int getTotalNumberInCart() {
		return hasAddProductInCartNum;
	}

	public int getSkuNumberInCart() {
		return skuNum;
	}

	/**
	 * Created and shown in initView, then dismissed on every outcome of the first detail request.
	 */
	private CommonProgress commprogress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initView: refreshCartNum inside initView reads the count that
		// initData loads, and the else branch below dismisses the commprogress that initView
		// creates.
		setContentView(R.layout.activity_detail);
		initData();
		initView();

		// The detail request is sent only when both extras were present and positive. Otherwise
		// a toast is shown, and the progress and the bottom bar close as on a failed request.
		if (skuId > 0 && storeId > 0)
			NetApi.getInstance().productDetail(skuId + "", storeId,
					new IBaseListener() {
						@Override
						public void onInfoGot(int ret,
								final JsResponseInfo base, String info) {
							if (base.status.equals(Constants.trueStr)) {
								JSONObject jObject = (JSONObject) JSONObject
										.parse(info);

								JSONObject data = (JSONObject) jObject
										.get("data");

								// The product comes from the "info" object inside "data" of the
								// raw JSON reply, mapped field by field onto ProductInfo.
								productInfo = JSONObject.parseObject(data
										.get("info").toString(),
										ProductInfo.class);
								// Fragments, icons and listeners are views, so this work is posted
								// to the main thread.
								ThreadUtil.runAtMain(new Runnable() {
									public void run() {

										// Only the followed case swaps the icon; a product that is
										// not followed keeps the icon set by the layout.
										if (productInfo.isCollect) {
											Log.i("======================已经关注");
											isCollect = true;

											// 判断是否已经关注
											Drawable top = getResources()
													.getDrawable(
															R.drawable.has_collect_cion);
											top.setBounds(0, 0,
													top.getMinimumWidth(),
													top.getMinimumHeight());// 设置边界
											mcollectTv
													.setCompoundDrawables(
															null,
															top,
															null,
															null);// 画在上边

										}

										List<PictureTextInfo> pInfoList = JSONObject
												.parseArray(productInfo.desc,
														PictureTextInfo.class);
										firstFragment = new ProductFirstSetionFragment();
										secFragment = new ProductSectionFragment();
										// A single Bundle holding the product as "bean" goes to
										// both fragments, so showDragHint, set after
										// secFragment.setArguments, ends up in the same object.
										Bundle b = new Bundle();
										b.putSerializable("bean", productInfo);
										secFragment.setArguments(b);

										// With no picture-text entries in desc there is no second
										// page, so dragging is turned off and the first fragment
										// shows no drag hint.
										if (pInfoList == null
												|| pInfoList.size() == 0) {
											dragLayout.setEnableDrag(false);
											b.putBoolean("showDragHint", false);
										} else {
											b.putBoolean("showDragHint", true);
										}
										firstFragment.setArguments(b);
										// commitAllowingStateLoss lets the transaction run even if
										// the activity has already saved its state by the time the
										// reply arrives.
										getSupportFragmentManager()
												.beginTransaction()
												.replace(R.id.first, firstFragment)
												.replace(R.id.second, secFragment)
												.commitAllowingStateLoss();

										// Dragging to the second page hides the back bar and
										// builds the second fragment's view. Returning to the
										// first page shows the back bar again and hides the second
										// fragment's title.
										DragLayout.ShowNextPageNotifier nextIntf = new DragLayout.ShowNextPageNotifier() {
											@Override
											public void onDragNext() {
												backLinear
														.setVisibility(View.GONE);
												secFragment.initView();
											}
										};

										DragLayout.ShowFirstPageNotifier firstPageLitener = new DragLayout.ShowFirstPageNotifier() {
											@Override
											public void onFirstPage() {
												backLinear
														.setVisibility(View.VISIBLE);
												secFragment.hideTitleView();
											}
										};

										dragLayout
												.setFirstPageListener(firstPageLitener);
										dragLayout
												.setNextPageListener(nextIntf);
										commprogress.dismiss();
									}
								});
							} else {
								// On a failed status the progress closes, the server's error text
								// is shown if there is one, and the bottom bar is hidden, so no
								// cart or follow actions run without a loaded product.
								ThreadUtil.runAtMain(new Runnable() {
									public void run() {
										commprogress.dismiss();
										if (base.error != null) {
											ToastUtil.show(base.error);
										} else {
											ToastUtil.show("请求出现异常");
										}

										bottomOperatorLinear
												.setVisibility(View.GONE);
									}
								});
							}
						}
					});
		else {
			ToastUtils.showToast(this, "商品ID错误");
			commprogress.dismiss();
			bottomOperatorLinear.setVisibility(View.GONE);
		}
	}

	/**
	 * 有规格进行刷新信息
	 * 
	 * @param models
	 */
	private void refreshData(ArrayList<String> models) {
		// The icon and the flag follow the newly loaded spec, collected or not.
		{

			// Here the icon and isCollect are set both ways, unlike onCreate, because a previous
			// spec may have left the followed icon showing.
			isCollect = productInfo.isCollect;
			// 判断是否已经关注
			Drawable top = getResources().getDrawable(
					isCollect ? R.drawable.has_collect_cion : R.drawable.pd_collect_n);
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());// 设置边界
			mcollectTv.setCompoundDrawables(null, top, null, null);// 画在上边
		}

		updateSelectorNumber();

		// Both fragments exist only after the first detail request has succeeded, so each call is
		// guarded.
		if (firstFragment != null)
			firstFragment.refreshData(models);
		if (secFragment != null)
			secFragment.refreshData();
	}

	/**
	 * 更新已选数量
	 */
	private void updateSelectorNumber() {
		if (firstFragment != null)
			firstFragment.updateSelectorNumber(skuNum);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		
		commprogress = new CommonProgress(this,null,-1);
		commprogress.show();

		backLinear = (LinearLayout) findViewById(R.id.back_linear);

		mCartLayout = (RelativeLayout) findViewById(R.id.layout_cart_count);
		mTvInCartNum = (TextView) findViewById(R.id.tv_cart_count);
		mcollectTv = (TextView) findViewById(R.id.tv_collect);
		dragLayout = (DragLayout) findViewById(R.id.draglayout);
		bottomOperatorLinear = (LinearLayout) findViewById(R.id.layout_bottom_bar);
		findViewById(R.id.btn_add_to_cart).setOnClickListener(this);
		findViewById(R.id.btn_goto_cart).setOnClickListener(this);
		findViewById(R.id.tv_collect).setOnClickListener(this);

		backLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		refreshCartNum();
	}

	public void refreshCartNum() {
		// Badge rule: a count of 0 or below hides the badge but keeps its space. 5 shows "5", and
		// 120 goes past 99 and shows "99+".
		if (hasAddProductInCartNum <= 0) {
			mCartLayout.setVisibility(View.INVISIBLE);
		} else {
			if (mCartLayout.getVisibility() == View.GONE
					|| mCartLayout.getVisibility() == View.INVISIBLE)
				mCartLayout.setVisibility(View.VISIBLE);
		}

		if (hasAddProductInCartNum > 99) {
			mTvInCartNum.setText("99+");
		} else {
			mTvInCartNum.setText(hasAddProductInCartNum + "");
		}
	}

	/**
	 * Broadcasts the action "com.refresh.cart" after each successful add, for receivers that show
	 * cart contents.
	 */
	private void sendBroadcast() {
		LogUtil.d("", "sendBroadcast com.refresh.cart");
		Intent intent = new Intent();
		intent.setAction("com.refresh.cart");
		sendBroadcast(intent);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		mImgesList = new ArrayList<String>();

		Intent intent = getIntent();
		skuId = intent.getIntExtra("detail_sku_id", -1);
		storeId = intent.getIntExtra("detail_store_id", -1);
		skuNum = 0;

		hasAddProductInCartNum = Cart.getInstance().getTotalNumber();
		LogUtil.d("", "skuId: " + skuId + ", storeId:" + storeId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_collect:// 关注

			// A guest is sent to LoginActivity instead, with extra "toactivity" set to 9.
			MeApplication app = (MeApplication) getApplication();
			if (app.isLogined()) {
				if (!isCollect) {
					collection();
				} else {
					uncollection();
				}
			} else {

				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("toactivity", 9);
				startActivity(intent);
			}
			break;
		case R.id.btn_goto_cart:
			gotoHomePage();
			break;
		case R.id.btn_add_to_cart:
			add2Cart(1);
			break;
		default:
			break;
		}
	}

	// 关注
	private void collection() {

		// Uses the loaded product's id and store id, so this may only run after productInfo has
		// been set.
		NetApi.getInstance().collection(productInfo.id, productInfo.store.id,
				new IBaseListener() {

					@Override
					public void onInfoGot(int ret, JsResponseInfo base,
							final String info) {

						ThreadUtil.runAtMain(new Runnable() {
							public void run() {
								// A follow counts as done only when ret is 200 and the reply text
								// equals Constants.trueStr. Any other text sets isCollect back to
								// false and shows the server error if present.
								if (ret == 200) {
									if (info.equals(Constants.trueStr)) {
										// 成功
										Drawable top = getResources()
												.getDrawable(
														R.drawable.has_collect_cion);
										top.setBounds(
												0,
												0,
												top.getMinimumWidth(),
												top.getMinimumHeight());// 设置边界
										mcollectTv.setCompoundDrawables(null,
												top, null, null);// 画在上边

										ToastUtil.show("关注成功");
										isCollect = true;
									} else {
										isCollect = false;
										if (base.error != null) {
											ToastUtil.show(base.error);
										}
									}

								} else {
									ToastUtil.show("关注失败");
								}
							}
						});

					}
				});
	}

	// 取消关注
	private void uncollection() {
		// Mirror of collection(): on success the icon returns to pd_collect_n and isCollect
		// becomes false. A refused reply sets isCollect back to true.
		NetApi.getInstance().uncollection(productInfo.id, productInfo.store.id,
				new IBaseListener() {

					@Override
					public void onInfoGot(int ret, JsResponseInfo base,
							final String info) {

						ThreadUtil.runAtMain(new Runnable() {
							public void run() {
								if (ret == 200) {
									if (info.equals(Constants.trueStr)) {
										// 成功
										Drawable top = getResources()
												.getDrawable(
														R.drawable.pd_collect_n);
										top.setBounds(
												0,
												0,
												top.getMinimumWidth(),
												top.getMinimumHeight());// 设置边界
										mcollectTv.setCompoundDrawables(null,
												top, null, null);// 画在上边

										ToastUtil.show("取消关注成功");
										isCollect = false;
									} else {
										isCollect = true;
										if (base.error != null) {
											ToastUtil.show(base.error);
										}
									}

								} else {
									ToastUtil.show("取消关注失败");
								}

							}
						});

					}
				});
	}

	/**
	 * 添加到购物车
	 * 
	 * @param quantity
	 *            数量
	 */
	public void add2Cart(final int quantity) {
		// The store id is taken from the product when it has a store, so the value from the intent
		// is only a fallback.
		if (productInfo.getStore() != null)
			storeId = productInfo.getStore().id;
		productId = productInfo.getId() + "";

		LogUtil.d("", "storeId: " + storeId + " , productId: " + productId);
		NetApi.getInstance().addtoCart(productId, storeId + "", quantity,
				new ICartListener() {
					@Override
					public void onCartInfo(final int ret, final CartSku info,
							final ArrayList<CartStore> cStores, final String error) {
						ThreadUtil.runAtMain(new Runnable() {

							@Override
							public void run() {
								LogUtil.d("", "add shop info: " + info);
								if (ret == 0) {
									LogUtil.d("", "add succeed");

									ToastUtils.showToast(
											ProductDetailActivity.this, "添加成功");

									// Both counters grow by the same quantity. For example, a
									// badge at 3 with skuNum 0 becomes 4 and 1 after adding one
									// item.
									skuNum += quantity;
									hasAddProductInCartNum += quantity;

									// convertToSku returns null only for a null product; the local
									// Cart singleton is updated besides the server-side add.
									SKU sku = convertToSku(productInfo);
									if (sku != null) {
										Cart.getInstance().addIntoCart(sku,
												quantity);
									}

									Cart.getInstance().addSku(quantity);

									refreshCartNum();
									sendBroadcast();
								} else {
									LogUtil.d("", "add failed");
									// A 401 reply means the user is not logged in, so a toast is
									// shown and the login screen opens.
									if (ret == 401) {
										ToastUtils
												.showToast(
														ProductDetailActivity.this,
														"请登录后再购物");
										gotoLogin(ProductDetailActivity.this);
									} else {
										LogUtil.d("", "## ret : " + ret
												+ " error code: " + error);
										ToastUtils
												.showToast(
														ProductDetailActivity.this,
														"添加失败");
									}
								}
							}
						});

					}
				});
	}

	/**
	 * 通过规格获得详情
	 * 
	 * @param models
	 */
	public void getProductDetailByModel(String skuId, String produceId,
			int storeId, final ArrayList<String> models) {
		// The reply arrives through an IListener typed to ProductInfo, so no JSON parsing is
		// needed here.
		NetApi.getInstance().productDetailByModel(skuId, storeId, produceId,
				models, new IListener<ProductInfo>() {
					@Override
					public void onResultGot(final int ret,
							final ProductInfo obj, final String errorStr) {
						ThreadUtil.runAtMain(new Runnable() {
							@Override
							public void run() {
								if (ret == 0 && obj != null) {
									LogUtil.d("",
											"product id:" + obj.id + ",  mode: "
													+ obj.allmode);
									// The new spec replaces the product entirely, and the per-spec
									// add count starts again at 0.
									productInfo = null;
									productInfo = obj;
									skuNum = 0;

									// The drag layout is reset before drag is turned on or off
									// again, based on the new product's picture-text list.
									dragLayout.resetDragLayout(ProductDetailActivity.this);

									List<PictureTextInfo> pInfoList = JSONObject
											.parseArray(productInfo.desc,
													PictureTextInfo.class);
									if (pInfoList == null
											|| pInfoList.size() == 0) {
										dragLayout.setEnableDrag(false);

										dragLayout.setNextPageListener(null);
										firstFragment.showDragLayout(false);
									} else {
										firstFragment.showDragLayout(true);
										dragLayout.setEnableDrag(true);

										// This listener only builds the second page. The
										// first-page listener set in onCreate stays in place.
										DragLayout.ShowNextPageNotifier nextIntf = new DragLayout.ShowNextPageNotifier() {
											@Override
											public void onDragNext() {
												secFragment.initView();
											}
										};
										dragLayout
												.setNextPageListener(nextIntf);
									}
									displayAvailableModel(productInfo.selectedmode);
									refreshData(models);
								} else {
									LogUtil.d("", "## ret : " + ret
											+ " error code: " + errorStr);
									ToastUtils.showToast(
											ProductDetailActivity.this, "获取详情失败");
									// On failure the old productInfo is kept, and the second
									// selected spec value is blanked so the selector no longer
									// shows the choice that could not be loaded.
									if (models != null && models.size() > 1) {
										models.set(1, "");
									}
									refreshData(models);
								}

							}
						});

					}
				});
	}

	private void displayAvailableModel(ArrayList<String> models) {
		if (models != null) {
			for (int i = 0; i < models.size(); i++) {
				LogUtil.d("", "model " + i + " :" + models.get(i));
			}
		} else {
			LogUtil.d("", "## product model is null");
		}
	}

	/**
	 * home page
	 */
	private void gotoHomePage() {
		// Opens MainActivity, broadcasts "broadcast_filter" with "broadcast_intent" set to
		// "from_detail", then closes this page without a transition animation.
		startActivity(new Intent(this, MainActivity.class));
		Intent intent = new Intent();
		intent.setAction("broadcast_filter");
		intent.putExtra("broadcast_intent", "from_detail");
		sendBroadcast(intent);

		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Copies the id, name, avatar and prices from the product; the store id and name are copied
	 * only when the product has a store.
	 */
	private SKU convertToSku(ProductInfo mProductInfo) {
		SKU mSku = null;
		if (mProductInfo != null) {
			mSku = new SKU();
			mSku.setId(mProductInfo.id);
			mSku.setName(mProductInfo.name);
			mSku.setAvatar(mProductInfo.avatar);
			if (mProductInfo.store != null) {
				mSku.setStoreId(mProductInfo.store.id);
				mSku.setStoreName(mProductInfo.store.name);
			}
			mSku.setPrice(mProductInfo.price);
			mSku.setMarketPrice(mProductInfo.marketPrice);
		}
		return mSku;
	}

	public void gotoLogin(Context ctx) {
		Intent intent = new Intent(ctx, LoginActivity.class);
		ctx.startActivity(intent);
	}

	class ViewHolder {
		ImageView imgGoods;
		TextView tvGoodsName;
		TextView tvGoodsPrice;
	}

	/**
	 * Opens WebViewActivity with extra "type" set to 4 and the given text as "content".
	 */
	private void gotoWebView(String str) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("type", 4);
		intent.putExtra("content", str);
		startActivity(intent);
	}

	@Override
	public void onModelSelect(ArrayList<String> models) {
		// The current product's id, productId and store id are sent with the picked spec values,
		// so productInfo must already be loaded.
		getProductDetailByModel(productInfo.id + "",
				productInfo.productId + "", productInfo.store.id, models);
	}

	@Override
	public int onAddToCart(int skuId, int quantity) {
		add2Cart(quantity);
		return 0;
	}

	public void finishActivity(View view) {
		finish();
	}
}
