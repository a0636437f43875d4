/*
 * Shows the second screen of a product detail page: a list of picture-and-text items parsed from
 * the product's desc JSON, under a title bar. It registers with the host's DragLayout so that
 * returning to the first page shows the host's back row and hides this title through
 * parentActivity.secFragment. The back button scrolls the drag layout to the top. The host calls
 * initView to swap the progress bar for the list, and calls refreshData to reload from its current
 * product.
 */
package com.altalor.shiyike.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.R;
import com.altalor.shiyike.activity.ProductDetailActivity;
import com.altalor.shiyike.adapter.DetailPictrueTextAdapter;
import com.altalor.shiyike.bean.PictureTextInfo;
import com.altalor.shiyike.bean.ProductInfo;
import com.altalor.shiyike.widget.CustListView;
import com.altalor.shiyike.widget.DragLayout;

import java.util.ArrayList;
import java.util.List;

/*
 * 产品详情，第二屏详情fragment
 */
public class ProductSectionFragment extends Fragment {
	View headerView;
	CustListView listView;
	DetailPictrueTextAdapter mAdapter;
	List<PictureTextInfo> mList;
	LinearLayout whiteLinear;
	TextView titleView;
	ProgressBar progressBar;
	ProductDetailActivity mActivity;
	ProductDetailActivity parentActivity;
	/**
	 * Needs a ProductDetailActivity host, since the cast happens here, and a "bean" ProductInfo
	 * argument.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		parentActivity = (ProductDetailActivity)getActivity();
		View rootView = inflater.inflate(R.layout.productdetail_sec_layout, container, false);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		listView = (CustListView) rootView.findViewById(R.id.listview);
		listView.setTitleHeight(getActivity(), 44);
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.productdetail_secfragment_header_layout, null);
		whiteLinear = (LinearLayout) rootView.findViewById(R.id.white_title_layout);
		titleView = (TextView) rootView.findViewById(R.id.title_textview);
		titleView.setText("图文详情");
		FrameLayout frameback = (FrameLayout) rootView.findViewById(R.id.back_frame);
		ProductInfo productInfo = (ProductInfo) getArguments().getSerializable("bean");
		// mList and mAdapter always exist (empty without desc), because refreshData relies on both.
		mList = TextUtils.isEmpty(productInfo.desc) ? new ArrayList<PictureTextInfo>()
				: JSONObject.parseArray(productInfo.desc, PictureTextInfo.class);
		mAdapter = new DetailPictrueTextAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);
		
		DragLayout.ShowFirstPageNotifier firstPageLitener = new DragLayout.ShowFirstPageNotifier() {
			
			@Override
			public void onFirstPage() {
				parentActivity.backLinear.setVisibility(View.VISIBLE);				
				parentActivity.secFragment.hideTitleView();
			}
		};
		parentActivity.dragLayout.setFirstPageListener(firstPageLitener);
		frameback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				parentActivity.dragLayout.smoothToTop();
			}
		});
		return rootView;
	}
	
	/**
	 * Uses mActivity, which is set only when onAttach saw a ProductDetailActivity. A null or empty
	 * parse result empties the list. The same mList instance is kept, so the adapter and this
	 * fragment share it.
	 */
	public void refreshData(){
		ProductInfo productInfo = mActivity.getProductInfo();
		List<PictureTextInfo> Tlist = JSONObject.parseArray(productInfo.desc, PictureTextInfo.class);
		if(Tlist!=null&&Tlist.size()>0){
			mList.clear();
			mList.addAll(Tlist);
		}else{
			mList.clear();
		}
		mAdapter.setList(mList);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Called by the host once the data is ready: hides the progress bar and shows the list and the
	 * title bar.
	 */
	public void initView() {
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		whiteLinear.setVisibility(View.VISIBLE);
	}
	/**
	 * INVISIBLE keeps the title bar's space in the layout, unlike GONE.
	 */
	public void hideTitleView() {
		whiteLinear.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ProductDetailActivity) {
			mActivity = (ProductDetailActivity) activity;
		}
	}
}
