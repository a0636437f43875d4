/*
 * A cancelable progress dialog that touching outside does not close, showing a custom layout whose
 * loading image starts its frame animation when the dialog is created.
 */
package com.altalor.shiyike.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.altalor.shiyike.R;

public class CommonProgress extends ProgressDialog{
	private Context ctx;
	private String loadingTip;
	private int resid;

	private ImageView mImageView;

	public CommonProgress(Context context, String content, int resid) {
		super(context);
		this.loadingTip = content;
		this.resid = resid;
		this.ctx = context;
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setIndeterminate(true);
	}
	
	public CommonProgress(Context context){
		super(context);
		this.ctx = context;
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setIndeterminate(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_progress_dialog);
		mImageView = (ImageView)findViewById(R.id.loadingIv);
		// The layout must give the loading image an AnimationDrawable background, or this cast
		// throws ClassCastException.
		AnimationDrawable anim = (AnimationDrawable)mImageView.getBackground();
		anim.start();
	}
	
	
}
