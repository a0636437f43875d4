/*
 * Narrows ImageCycleView to its own ImageInfo subtype, which adds an index, so callers load images
 * and receive clicks with that type. loadData wraps the caller's callback in a parent callback
 * that casts each info back. onImageClick turns the parent's click hook into a call to the
 * page-click listener.
 */
package com.altalor.shiyike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.altalor.shiyike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Home banner: the ImageCycleView carousel whose images carry their index in the banner list and
 * report clicks to an OnPageClickListener.
 */
public class HomeBannerCycleView extends ImageCycleView {

	public static class ImageInfo extends ImageCycleView.ImageInfo {
		public int index;

		public ImageInfo(int index, Object image, String value, String type) {
			super(image, value, type);
			this.index = index;
		}
	}

	public interface LoadImageCallBack {
		ImageView loadAndDisplay(ImageInfo imageInfo);
	}

	public interface OnPageClickListener {
		void onClick(View imageView, ImageInfo imageInfo);
	}

	private OnPageClickListener mPageClickListener;

	public HomeBannerCycleView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.view_banner_cycle);
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		mPageClickListener = listener;
	}

	public void loadData(List<ImageInfo> list, final LoadImageCallBack callBack) {
		// The list is copied because a list of the subtype is not a list of the parent type. The
		// casts here and in onImageClick hold for infos that came in through this method.
		super.loadData(new ArrayList<ImageCycleView.ImageInfo>(list), new ImageCycleView.LoadImageCallBack() {
			@Override
			public ImageView loadAndDisplay(ImageCycleView.ImageInfo imageInfo) {
				return callBack.loadAndDisplay((ImageInfo) imageInfo);
			}
		});
	}

	@Override
	protected void onImageClick(View imageView, ImageCycleView.ImageInfo info) {
		// With no listener set, clicks are dropped.
		if (mPageClickListener != null) {
			mPageClickListener.onClick(imageView, (ImageInfo) info);
		}
	}
}
