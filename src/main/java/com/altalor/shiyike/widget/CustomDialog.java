/*
 * The Builder collects texts and listeners. create inflates dialog_layout, hides the title and any
 * button without text, and wires clicks to the stored listeners. Each create returns a new dialog,
 * so one Builder can make several.
 */
package com.altalor.shiyike.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.altalor.shiyike.R;

/**
 * Message dialog with an optional title and up to two buttons. Button listeners get this dialog
 * and BUTTON_NEGATIVE or BUTTON_POSITIVE; they dismiss it themselves.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * A plain holder; nothing is checked until create.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String content;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Without a title the title view is hidden.
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		@SuppressLint("InflateParams")
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// A touch outside does not close the dialog; back still cancels it unless the caller
			// changes that.
			dialog.setCanceledOnTouchOutside(false);
			// Inflated without a parent, so layout parameters on the root of dialog_layout are not
			// applied; the lint warning for this is suppressed.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);

			TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
			// Only null hides the title; an empty string keeps an empty title view shown.
			if (title != null) {
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
			((TextView) layout.findViewById(R.id.tv_content)).setText(content);

			// tv_cancel is the negative button and tv_confirm the positive one; the which value
			// lets a shared listener tell them apart.
			setButton(dialog, (TextView) layout.findViewById(R.id.tv_cancel), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			setButton(dialog, (TextView) layout.findViewById(R.id.tv_confirm), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);

			dialog.setContentView(layout);
			return dialog;
		}

		// Without text the button is hidden; without a listener it does nothing.
		private void setButton(final CustomDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			// A shown button with no listener gets no click handler, so tapping it leaves the
			// dialog open.
			if (listener != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE, matching
						// DialogInterface.OnClickListener.
						listener.onClick(dialog, which);
					}
				});
			}
		}
	}
}
