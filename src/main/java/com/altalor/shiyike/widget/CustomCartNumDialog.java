/*
 * A dialog for editing one cart item's quantity, built through the nested Builder. Callers set the
 * store id, cart id and starting count, plus an optional cancel label and listener. create() then
 * wires the text field and the plus, minus and confirm controls to one shared count. Confirm
 * re-reads the text, accepts only 1 to 999, and passes the ids and count to
 * OnNumberListener.onAdd. Confirm itself does not dismiss the dialog.
 */
package com.altalor.shiyike.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.LogUtil;

@SuppressLint("NewApi")
public class CustomCartNumDialog  extends Dialog {
	
	public CustomCartNumDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public CustomCartNumDialog(Context context) {
		super(context);
	}	
	
	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		/**
		 * These ids are passed back unchanged to onAdd on confirm.
		 */
		int mStoreId;
		int mCartId;
		
		private DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;
		
		/**
		 * The current count is shared by the text watcher and both buttons, and it becomes 0 when
		 * the field is emptied.
		 */
		int quantity;
		EditText editNum;
		private Button btnAdd;
		Button btnReduce;
		/**
		 * When this is null, confirm does nothing, including its checks.
		 */
		OnNumberListener addListener;
		
		
		
		public Builder(Context context) {
			this.context = context;		
		}

		/**
		 * Set the dialog content view
		 * @param v
		 * @return
		 */	
		 public Builder setContentView(View v) {
	            contentView = v;
	            return this;
	        }
		 
		 /**
		  * Call this before create(), because create() writes the count into the field only once.
		  */
		 public Builder setCartQuantity(int storeId, int cartId, int quantity){
			 mStoreId = storeId;
			 mCartId = cartId;
			 this.quantity = quantity;
			 return this;
		 }
		 
		 public Builder setAddListener(OnNumberListener listener){
			 addListener = listener;
			 return this;
		 }		 
		
		
		/**
		 * Set the positive button resource and it's listener
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			// The resource must be plain text, since the CharSequence from getText is cast to
			// String.
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}
		
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}		
		/**
		 * Set the negative button resource and it's listener
		 * @param negativeButtonText
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		@SuppressLint("InflateParams") public CustomCartNumDialog create() {
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomCartNumDialog dialog = new CustomCartNumDialog(context, R.style.Dialog);
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(R.layout.dialog_cart_num, null);
			
			// These fixed sizes are in pixels, because ViewGroup.LayoutParams takes pixels.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(274, 130));
			editNum = (EditText)layout.findViewById(R.id.btn_cart_num_edit);	
			editNum.setText(quantity+"");
			Editable ea = editNum.getText();
			Selection.setSelection(ea, ea.length());
			// The watcher is attached after the first setText, so that write does not trigger it.
			// Its handler reads btnReduce, which is assigned further down.
			editNum.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					LogUtil.d("", "editNum: "+s.toString());
					// A leading zero resets the input to 1
					if(s.toString().length()>0 && s.charAt(0)=='0'){
						editNum.setText("1");
						Editable ea = editNum.getText();
						Selection.setSelection(ea, ea.length());
					}														
					else if(s.toString().length()>0 && s.charAt(0)!='0'){
						// Typing a count above 1 re-enables minus if it had been disabled at 1.
						quantity = Integer.valueOf(s.toString()).intValue();
						Editable ea = editNum.getText();
						Selection.setSelection(ea, ea.length());
						// Re-enables reduce when a typed count is above 1 again.
						if(btnReduce.isEnabled()==false && quantity>1)
							btnReduce.setEnabled(true);
					}
					else
						quantity = 0;
				}
			});
			
			btnAdd = (Button)layout.findViewById(R.id.btn_cart_add);
			
			btnAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Plus has no upper bound here; the 999 limit is checked only on confirm. Its
					// setText also runs the watcher, which parses the same value again.
					quantity++;
					editNum.setText(quantity+"");
					if(btnReduce.isEnabled()==false && quantity>1)
						btnReduce.setEnabled(true);
				}
			});
			
			btnReduce = (Button)layout.findViewById(R.id.btn_cart_reduce);
			btnReduce.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Minus stops at 1. For example, from 2 it goes to 1 and stays enabled, and
					// the next press disables it instead of reaching 0.
					if(quantity>1){
						quantity--;
						editNum.setText(quantity+"");
					}					
					else {
						btnReduce.setEnabled(false);
					}						
				}
			});			
		
			TextView btnConfirm = (TextView)layout.findViewById(R.id.tv_confirm);
			btnConfirm.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(addListener!=null){
						String setNum = editNum.getText().toString();
						// Text made only of whitespace counts as empty too.
						if(CString.isNullOrEmpty(setNum)||CString.isNullOrEmpty(setNum.trim())){
							ToastUtils.showToast(context, "数量不能为空");
							return;
						}
						// The text is parsed again here instead of reusing quantity. So "1000"
						// gets the 999 message, and only counts from 1 to 999 reach the listener.
						quantity = Integer.parseInt(setNum);
						LogUtil.d("", "edit number:"+quantity);
						if(quantity>999)
							ToastUtils.showToast(context, "数量不能超过最大值999");
						else if(quantity<=0)
							ToastUtils.showToast(context, "数量不能小于零");
						else
							addListener.onAdd(mStoreId, mCartId, quantity);
					}					
				}
			});			
									
			// With no cancel label, the cancel view is hidden. With a label but no listener, it
			// shows but does nothing when tapped.
			if(negativeButtonText!=null){
				((TextView)layout.findViewById(R.id.tv_cancel)).setText(negativeButtonText);
				if(negativeButtonClickListener!=null)
					
					((TextView)layout.findViewById(R.id.tv_cancel)).
					setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							// The listener receives this dialog and BUTTON_NEGATIVE, as it would
							// for a standard dialog button.
							negativeButtonClickListener.onClick(
										dialog, 
										DialogInterface.BUTTON_NEGATIVE);
						}
					});
			}else{
				layout.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
			}
				dialog.setContentView(layout);
			return dialog;
		}

	}
	
	/**
	 * Called on confirm with the store id, the cart id and a count checked to lie between 1 and
	 * 999.
	 */
	public interface OnNumberListener{
		public void onAdd(int mStoreId, int mCartId, int quantity);
	}	

}
