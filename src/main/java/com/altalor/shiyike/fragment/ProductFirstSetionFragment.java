/*
 * Shows the first screen of a product detail page: an image carousel, the name, the price and a
 * struck-through market price, the chosen spec values and the store row, with taps that open store
 * details, vendor info or a bottom spec-selection dialog. onAttach stores the host, which must be
 * a ProductDetailActivity implementing OnModelClickListener. onCreateView then reads the "bean"
 * and "showDragHint" arguments and fills the views through initView. Later the host pushes changes
 * through refreshData, updateModelSelector and updateSelectorNumber, while the dialog's callbacks
 * are forwarded back to the host's listener. The modes list and productInfo are shared between the
 * views and the dialog.
 */
package com.altalor.shiyike.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.R;
import com.altalor.shiyike.activity.ProductDetailActivity;
import com.altalor.shiyike.activity.StoreInfoDetailActivity;
import com.altalor.shiyike.activity.VendorInfoActivity;
import com.altalor.shiyike.bean.PictureTextInfo;
import com.altalor.shiyike.bean.ProductInfo;
import com.altalor.shiyike.lib.volley.ImageUtils;
import com.altalor.shiyike.netapi.NetOper;
import com.altalor.shiyike.utils.DisplayUtil;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.NumberUtils;
import com.altalor.shiyike.widget.CustomModelSelect;
import com.altalor.shiyike.widget.ImageCycleView;

import java.util.ArrayList;
import java.util.List;

/*
 * 产品详情，第一屏详情fragment
 */
public class ProductFirstSetionFragment extends Fragment {
	/**
	 * Carousel entries; cleared and rebuilt on every initView call.
	 */
	private List<ImageCycleView.ImageInfo> mImgesList;
	ImageCycleView mImagecycleView = null;
	ProductDetailActivity mActivtiy;
	TextView productNameTv;
	LinearLayout originLayout;
	LinearLayout lookStoreInfoLayout,modelLayout;
	TextView startEndTimeTv ;
	TextView tvPrice, oldPriceTv, guigeTv;
	TextView storeNametView, storeStatusTv;
	ProductInfo productInfo;
	private boolean isShowDragLayout = false;
	CustomModelSelect modelSelector;
	CustomModelSelect.Builder modelBuilder;
	CustomModelSelect.OnModelClickListener mModelListener;
	/**
	 * Spec values currently chosen; filled from productInfo.mode in initView, replaced by
	 * updateModelSelector, and handed to the dialog builder as its current mode.
	 */
	ArrayList<String> modes = new ArrayList<String>();
	LinearLayout canDragHintLinearLayout;//滑动提示效果开关
	public ProductFirstSetionFragment(){
		mImgesList = new ArrayList<ImageCycleView.ImageInfo>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.product_detail_firstmodel_layout, container, false);
		tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
		oldPriceTv = (TextView) rootView.findViewById(R.id.tv_price_old);
		guigeTv = (TextView) rootView.findViewById(R.id.guige_tv);
		storeNametView = (TextView) rootView.findViewById(R.id.tv_store_name);
		storeStatusTv = (TextView) rootView.findViewById(R.id.store_status);
		startEndTimeTv = (TextView) rootView.findViewById(R.id.tv_store_time);
		mImagecycleView = (ImageCycleView) rootView.findViewById(R.id.imgcycleview);
		modelLayout = (LinearLayout) rootView.findViewById(R.id.detail_layout_model);
		productNameTv = (TextView) rootView.findViewById(R.id.tv_title);
		lookStoreInfoLayout = (LinearLayout) rootView.findViewById(R.id.store_info_linear);
		originLayout = (LinearLayout) rootView.findViewById(R.id.layout_origin);
		canDragHintLinearLayout = (LinearLayout) rootView.findViewById(R.id.can_drag_hint_linearlayout);
		// The "bean" argument must hold a ProductInfo; a missing "showDragHint" reads as false, so
		// the drag hint is hidden.
		productInfo = (ProductInfo) getArguments().getSerializable("bean");
		boolean isActivityHasHint = getArguments().getBoolean("showDragHint");
		if(!isActivityHasHint){
			canDragHintLinearLayout.setVisibility(View.GONE);
		}
		// vendorInfo is parsed only to decide whether the origin row appears; a null or empty list
		// hides it.
		List<PictureTextInfo> vendorInfoList = JSONObject.parseArray(productInfo.vendorInfo, PictureTextInfo.class);
		if(vendorInfoList==null||vendorInfoList.size()==0){
			originLayout.setVisibility(View.GONE);
		}
		initView();
		return rootView;
	}
	
	/**
	 * Re-reads the product from the host (set in onAttach), rebuilds every view, then pushes the
	 * models into the dialog if it is open.
	 */
	public void refreshData(ArrayList<String> models){
		productInfo = mActivtiy.getProductInfo();
		initView();
		updateModelSelector(models);
	}
	
	public void showDragLayout(boolean show){
		if (show){
			canDragHintLinearLayout.setVisibility(View.VISIBLE);
		}else{
			canDragHintLinearLayout.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mImgesList.clear();
		if(productInfo!=null&&productInfo.images!=null&&productInfo.images.size()>0){
			if (mImgesList != null && mImgesList.size() > 0) {
				mImgesList.clear();
			}
			for(int i =0;i<productInfo.images.size();i++){
				// Each stored image path is prefixed with NetOper.HTTP_IMG_PREFIX to make a full
				// URL; the two other fields are left empty.
				mImgesList.add(new ImageCycleView.ImageInfo(NetOper.HTTP_IMG_PREFIX+productInfo.images.get(i), "", ""));
			}
			initPager(mImgesList);
		}
		productNameTv.setText(productInfo.name);
		tvPrice.setText(NumberUtils.formatPriceWithoutCoin(productInfo.price));
		oldPriceTv.getPaint().setColor(Color.parseColor("#666666"));
		// setFlags replaces all paint flags, so anti-aliasing has to be switched on again on the
		// next line.
		oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		oldPriceTv.getPaint().setAntiAlias(true);
		oldPriceTv.setText(NumberUtils.formatPrice((productInfo.marketPrice)));
		// A mode of null, "" or "[]" counts as having no specs and hides the spec row.
		if(productInfo.mode==null||productInfo.mode.equals("")||productInfo.mode.equals("[]")){
			modelLayout.setVisibility(View.GONE);
		}else{
			modelLayout.setVisibility(View.VISIBLE);
			JSONArray jsonArray = JSONArray.parseArray(productInfo.mode);
			StringBuilder stringBuilder = new StringBuilder();
			modes.clear(); // a refresh replaces the current spec values
			for(int i=0;i<jsonArray.size();i++){
				String modeItem = jsonArray.getString(i);
				// Example: a mode of ["red","L"] builds "red+L+", which the trailing-plus removal
				// below turns into "已选: red+L".
				stringBuilder.append(modeItem+"+");
				modes.add(modeItem);
			}
			stringBuilder = stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			guigeTv.setText("已选: "+stringBuilder.toString());
		}
		
		storeNametView.setText(productInfo.store.name);
		// The status text is fixed and does not depend on the store's start and end times.
		storeStatusTv.setText("营业");
    	startEndTimeTv.setText(productInfo.store.startTime+"-"+
    			productInfo.store.endTime);
    	// These listeners read the productInfo field when clicked, so after refreshData they use
    	// the current product.
    	lookStoreInfoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StoreInfoDetailActivity.class);
				intent.putExtra("storeId", productInfo.store.id);
				startActivity(intent);
			}
		});
    	originLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转商家信息
				Intent intent = new Intent(getActivity(), VendorInfoActivity.class);
				intent.putExtra("vendorInfo", productInfo.vendorInfo);
				startActivity(intent);
			}
		});
    	modelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示模式选择框
				LogUtil.d("", "#### all mode: "+productInfo.allmode);
				modelSelectAction();
			}
		});

	}

	/**
	 * The carousel calls back for each entry to build a centre-cropped ImageView, which ImageUtils
	 * fills from the entry's URL using the sku detail default drawable.
	 */
	private void initPager(List<ImageCycleView.ImageInfo> list) {
		mImagecycleView.loadData(list, new ImageCycleView.LoadImageCallBack() {

			@Override
			public ImageView loadAndDisplay(ImageCycleView.ImageInfo imageInfo) {
				ImageView imageView = new ImageView(getActivity());

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageUtils.getImage(imageInfo.image.toString(), imageView, R.drawable.sku_detail_image_default, R.drawable.sku_detail_image_default, 0,
						0);
				return imageView;
			}
		});
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if the host is not a ProductDetailActivity; a host without
		// OnModelClickListener gets a ClassCastException with an explanatory message.
		mActivtiy = (ProductDetailActivity)activity;
		try {
			mModelListener = (CustomModelSelect.OnModelClickListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()	+ " must implement OnModelClickListener");
	    }
	}
	
	/**
	 * Builds a new dialog each time: the first parsed spec group fills list 1 and a second group,
	 * if present, fills list 2. The current modes and the host's cart count are set before create
	 * so the dialog opens with them.
	 */
	protected void modelSelectAction() {
		modelBuilder = new CustomModelSelect.Builder(getActivity());
		if (productInfo.toParseGuiGeJs() != null
				&& productInfo.toParseGuiGeJs().size() > 0) {
			LogUtil.d("", "###### model number: "+productInfo.toParseGuiGeJs().size());
			modelBuilder.setModelList1(productInfo.toParseGuiGeJs().get(0));
			if (productInfo.toParseGuiGeJs().size() > 1) {
				modelBuilder.setModelList2(productInfo
						.toParseGuiGeJs().get(1));
			}
		}
		modelBuilder.setModelChangeListener(new CustomModelSelect.OnModelClickListener() {
			@Override
			public int onAddToCart(int skuId, int quantity) {
				if (mModelListener != null) {
					mModelListener.onAddToCart(0, quantity);
				}
				return 0;
			}

			@Override
			public void onModelSelect(ArrayList<String> skuIds) {
				// An empty or null selection is not forwarded to the host.
				if (skuIds != null && skuIds.size() > 0) {
				if (mModelListener != null) {
					mModelListener.onModelSelect(skuIds);
				}

			}
			}
		});
		modelBuilder.setCurrentMode(modes);
		modelBuilder.setProductInfo(productInfo, mActivtiy.getSkuNumberInCart());
		modelSelector = modelBuilder.create();
		Window window = modelSelector.getWindow();
		// Turns the dialog into a bottom sheet: no decor padding, bottom gravity, full width, and
		// a height of 390 dp converted to pixels.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.actionStyle);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
		lp.height = DisplayUtil.dip2px(getActivity(), 390);
		window.setAttributes(lp);
		modelSelector.show();
		modelSelector.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Acts only while the dialog is showing; otherwise neither this.modes nor the builder changes.
	 * When it runs, it replaces the stored modes, then refreshes the dialog with the host's cart
	 * count.
	 */
	public void updateModelSelector(ArrayList<String> modes){
		if(modelSelector!=null&&modelSelector.isShowing()){
			if(modelBuilder !=null){
				if(this.modes!=null){
					this.modes.clear();
				}
				this.modes.addAll(modes);
				modelBuilder.setCurrentMode(modes);
				modelBuilder.setProductInfo(productInfo, mActivtiy.getSkuNumberInCart());
				modelBuilder.refreshModelDetail();
			}
		}
	}
	
	/**
	 * Like updateModelSelector, this changes the cart count only while the dialog is open.
	 */
	public void updateSelectorNumber(int number){
		if(modelSelector!=null&&modelSelector.isShowing()){
			if(modelBuilder !=null){
				modelBuilder.updateNumberInCart(number);
			}
		}
	}

}
