/*
 * Shows one banner image. Its URL comes from the "url" argument and is loaded through ImageUtils,
 * with the same default drawable passed for both image arguments. Without arguments, the image
 * view keeps its layout content. The root view is given a click listener whose handler is empty.
 */
package com.altalor.shiyike.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.lib.volley.ImageUtils;

public class DetailBannerItemFragment extends Fragment implements
View.OnClickListener{
	
    ImageView mImageView = null;
    String imageurl;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_banner_item, container,false);
		mImageView = (ImageView) rootview.findViewById(R.id.img_location);
		
		if (getArguments() != null) {
			imageurl = getArguments().getString("url");
			ImageUtils.getImage(imageurl, mImageView, R.drawable.img_home_recom_default, R.drawable.img_home_recom_default, 0, 0);
		}
		rootview.setOnClickListener(this);
		return rootview;
	}

	/**
	 * Empty. Setting the listener still makes the root view clickable, so touches are consumed
	 * here.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
