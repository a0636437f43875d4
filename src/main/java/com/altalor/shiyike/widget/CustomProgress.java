/*
 * A ProgressDialog whose view is replaced by custom_progress_dialog: an image whose background
 * animation starts when the dialog is created, and a text view.
 */
package com.altalor.shiyike.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalor.shiyike.R;

/**
 * CommonProgress with a visible text under the looping animation; setContent changes the text,
 * also while the dialog shows.
 */
public class CustomProgress extends ProgressDialog {
	private String content;
	private TextView mTextView;

	public CustomProgress(Context context, String content, int resid) {
		super(context);
		this.content = content;
		// Back cancels the dialog; a touch outside does not.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setIndeterminate(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the ProgressDialog's own content.
		setContentView(R.layout.custom_progress_dialog);
		ImageView imageView = (ImageView) findViewById(R.id.loadingIv);
		((AnimationDrawable) imageView.getBackground()).start();
		// mTextView stays null until onCreate, which runs on first show. setContent before that
		// only stores the text, which is applied here.
		mTextView = (TextView) findViewById(R.id.loadingTv);
		mTextView.setText(content);
	}

	public void setContent(String content) {
		this.content = content;
		if (mTextView != null) {
			mTextView.setText(content);
		}
	}
}
