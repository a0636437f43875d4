/*
 * Shows a list of images in a ViewPager added into the inflated layout, with a row of dots that
 * marks the current page. loadData asks the callback for one ImageView per info, wires each to
 * onImageClick, builds the dots and a pager adapter over mViews, then starts cycling. Cycling is a
 * Runnable posted on the view that turns to the next page and reposts itself while mCycling holds.
 * Start, stop and a manual drag all cancel any pending post first, so at most one post waits at a
 * time.
 */
package com.altalor.shiyike.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altalor.shiyike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner: a pager of the images that the callback makes, with one dot per image, turning to
 * the next image every few seconds while it cycles. Cycling starts with loadData.
 */
public class ImageCycleView extends FrameLayout {

	/**
	 * Payload handed back to the load callback and the click hook; this class never reads its
	 * fields.
	 */
	public static class ImageInfo {
		public Object image;
		public String value;
		public String type;

		public ImageInfo(Object image, String value, String type) {
			this.image = image;
			this.value = value;
			this.type = type;
		}
	}

	public interface LoadImageCallBack {
		ImageView loadAndDisplay(ImageInfo imageInfo);
	}

	/**
	 * Milliseconds between automatic turns, and the wait after a manual drag.
	 */
	private static final long CYCLE_DELAY = 3000;

	private final ViewPager mPager;
	private final LinearLayout mDots;
	/**
	 * One image view per info, in list order; it is also the pager adapter's backing list.
	 */
	private final List<ImageView> mViews = new ArrayList<ImageView>();
	private boolean mCycling;

	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			// With one image or none there is nothing to turn to, so the runnable stops reposting
			// and cycling ends until it is started again.
			if (mCycling && mViews.size() > 1) {
				// Wraps from the last page to the first: with 4 images, page 3 goes to (3+1)%4 =
				// 0.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mViews.size());
				postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.view_image_cycle);
	}

	/**
	 * Subclasses pass their own layout. It must contain the LinearLayout ll_indication_group and
	 * the FrameLayout fl_image_cycle, which the casts below require.
	 */
	protected ImageCycleView(Context context, AttributeSet attrs, int layoutId) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(layoutId, this, true);
		mDots = (LinearLayout) findViewById(R.id.ll_indication_group);
		mPager = new ViewPager(context);
		((FrameLayout) findViewById(R.id.fl_image_cycle)).addView(mPager,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// A drag by hand restarts the wait for the next turn.
				if (state == ViewPager.SCROLL_STATE_DRAGGING && mCycling) {
					removeCallbacks(mCycle);
					postDelayed(mCycle, CYCLE_DELAY);
				}
			}
		});
	}

	public void loadData(List<ImageInfo> list, LoadImageCallBack callBack) {
		// Stopping first keeps a pending turn from running against the old list while it is
		// rebuilt.
		stopImageCycle();
		mViews.clear();
		mDots.removeAllViews();
		// A 4dp margin on each side of a dot, converted to pixels.
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (final ImageInfo info : list) {
			// The callback must return a non-null ImageView, which is used as the page itself.
			ImageView view = callBack.loadAndDisplay(info);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onImageClick(v, info);
				}
			});
			mViews.add(view);
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			mDots.addView(dot, lp);
		}
		// A fresh adapter is set on each load, so the pager reads the new count.
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = mViews.get(position);
				// Pages are not inflated here: the callback's view is added as it is and returned
				// as the key that isViewFromObject matches.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The first dot starts marked, before any page change is reported.
		selectDot(0);
		startImageCycle();
	}

	private void selectDot(int position) {
		for (int i = 0; i < mDots.getChildCount(); i++) {
			((ImageView) mDots.getChildAt(i)).setImageResource(i == position
					? R.drawable.jshop_banner_point_active : R.drawable.jshop_banner_point_inactive);
		}
	}

	/** Called when an image is clicked. */
	protected void onImageClick(View imageView, ImageInfo info) {
	}

	public void startImageCycle() {
		stopImageCycle();
		mCycling = true;
		postDelayed(mCycle, CYCLE_DELAY);
	}

	public void stopImageCycle() {
		mCycling = false;
		removeCallbacks(mCycle);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the posted turn so the runnable does not keep reposting for a detached view.
		stopImageCycle();
		super.onDetachedFromWindow();
	}
}
