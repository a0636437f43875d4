/*
 * Shows a product's specification picker as a dialog. A nested Builder holds the product, up to
 * two option groups, the current selection and a quantity. create() inflates the layout, wires the
 * buttons and draws through refreshModelDetail, which lays options out three per row, marks each
 * group's current choice in red and disables second-group options not paired with the chosen first
 * value. Option taps leave mCurrentMode unchanged and are passed to
 * OnModelClickListener.onModelSelect, so a redraw needs the new selection passed back with
 * setCurrentMode, then refreshModelDetail. Add-to-cart hands the quantity to onAddToCart.
 */
package com.altalor.shiyike.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.bean.ProductInfo;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.lib.volley.ImageUtils;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.NumberUtils;

import java.util.ArrayList;

public class CustomModelSelect extends Dialog
{

	public CustomModelSelect(Context context, int theme)
	{
		super(context, theme);
	}

	public CustomModelSelect(Context context)
	{
		super(context);
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
	}

	public static class Builder
	{

		ProductInfo mProductInfo;
		private LinearLayout mLayoutModel1;
		private LinearLayout mLayoutModel2;
		private TextView mModelName1;
		private TextView mModelName2;
		/**
		 * Allowed (first value, second value) combinations parsed from the product in
		 * setProductInfo; when non-empty, second-group options outside them are disabled.
		 */
		private ArrayList<ProductInfo.ModelPair> mModelPairs;

		/**
		 * The two option groups; a null group or one with no option values is not drawn.
		 */
		private ProductInfo.GuiGe mModel1 = null;
		private ProductInfo.GuiGe mModel2 = null;
		/**
		 * Selected value per group, index 0 for the first group and 1 for the second;
		 * refreshModelDetail reads index 0 when the first group has options and index 1 when the
		 * second does, so it must hold that many entries before create().
		 */
		ArrayList<String> mCurrentMode = null;
		private String mChooseMode1 = null;
		private String mChooseMode2 = null;
		private Button mBtnAdd;
		private Button mBtnReduce = null;
		private CornerImageView mImgAvatar = null;
		private TextView mTvPrice = null;

		private TextView mTvSkuId = null;
		TextView mTvNum = null;
		/**
		 * Quantity shown between the plus and minus buttons; refreshModelDetail raises anything
		 * below 1 to 1, e.g. a product with 0 in the cart opens showing 1.
		 */
		int mQuantity = 1;

		OnModelClickListener onModelListener;
		Context context;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setModelChangeListener(OnModelClickListener listener)
		{
			this.onModelListener = listener;
			return this;
		}

		/**
		 * Pairs are parsed only here, so a different product needs another call to this method.
		 */
		public Builder setProductInfo(ProductInfo productInfo, int numInCart)
		{
			this.mQuantity = numInCart;
			mProductInfo = productInfo;
			mModelPairs = mProductInfo.toParseModelsPairsJs();
			return this;
		}

		public Builder setModelList1(ProductInfo.GuiGe model)
		{
			mModel1 = model;
			return this;
		}

		public Builder setModelList2(ProductInfo.GuiGe model)
		{
			mModel2 = model;
			return this;
		}

		public Builder setCurrentMode(ArrayList<String> curMode)
		{
			mCurrentMode = curMode;
			return this;
		}

		/**
		 * Must be called after the setters: it binds the view fields that refreshModelDetail and
		 * addModelsView write to, and runs refreshModelDetail before returning the dialog.
		 */
		public CustomModelSelect create()
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomModelSelect dialog = new CustomModelSelect(context, R.style.Dialog);
			// Touches outside do not dismiss the dialog; the layout_close view closes it.
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(R.layout.dialog_model_select, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			mTvSkuId = (TextView) layout.findViewById(R.id.tv_sku_number);
			mTvPrice = (TextView) layout.findViewById(R.id.tv_price);
			mImgAvatar = (CornerImageView) layout.findViewById(R.id.img_avatar);
			mModelName1 = (TextView) layout.findViewById(R.id.tv_model1_name);
			mModelName2 = (TextView) layout.findViewById(R.id.tv_model2_name);
			mLayoutModel1 = (LinearLayout) layout.findViewById(R.id.layout_model1);
			mLayoutModel2 = (LinearLayout) layout.findViewById(R.id.layout_model2);
			mTvNum = (TextView) layout.findViewById(R.id.btn_cart_num_edit);
			mBtnAdd = (Button) layout.findViewById(R.id.btn_cart_add);
			mBtnReduce = (Button) layout.findViewById(R.id.btn_cart_reduce);

			layout.findViewById(R.id.btn_add_to_cart).setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					// Blocks the add when every spec group has a slot in mCurrentMode but the
					// second slot is empty, e.g. two specs with selection ["Red", ""] show the
					// prompt; otherwise the current quantity goes to onAddToCart with state 0.
					if (mProductInfo.toParseGuiGeJs() != null && mProductInfo.toParseGuiGeJs().size() == mCurrentMode.size() && mCurrentMode.size() > 1 && CString.isNullOrEmpty(mCurrentMode.get(1)))
					{
						ToastUtils.showToast(context, "请选择规格");
					}
					else
					{
						// 更新接口
						if (onModelListener != null)
						{
							onModelListener.onAddToCart(0, mQuantity);

						}
					}
				}

			});
			layout.findViewById(R.id.layout_close).setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			mBtnAdd.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Quantity changes only when the selection has one entry per spec group;
					// otherwise the tap does nothing.
					if (mProductInfo.toParseGuiGeJs() != null && mProductInfo.toParseGuiGeJs().size() == mCurrentMode.size())
					{
						mQuantity++;
						mTvNum.setText("" + mQuantity);
					}
				}
			});

			mBtnReduce.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (mProductInfo.toParseGuiGeJs() != null && mProductInfo.toParseGuiGeJs().size() == mCurrentMode.size())
					{
						// Lower bound is 1: at 1 the tap shows a toast instead of decrementing.
						if (mQuantity > 1)
						{
							mQuantity--;
							mTvNum.setText("" + mQuantity);
						}
						else
						{
							ToastUtils.showToast(context, "不能再减少了哦");
						}
					}
				}
			});
			refreshModelDetail();
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Only stores the number; the counter text changes on the next refreshModelDetail, which
		 * also lifts values below 1 to 1.
		 */
		public void updateNumberInCart(int number)
		{
			mQuantity = number;
		}

		public void refreshModelDetail()
		{
			// Rows are rebuilt on every refresh, so the old rows are removed first to avoid
			// duplicates.
			mLayoutModel1.removeAllViews();
			mLayoutModel2.removeAllViews();
			if (mQuantity < 1)
			{
				mQuantity = 1;
			}
			mTvNum.setText("" + mQuantity);

			if (mProductInfo != null)
			{
				if (!CString.isNullOrEmpty(mProductInfo.avatar))
				{
					ImageUtils.getImageFromSuffix(mProductInfo.avatar, mImgAvatar, R.drawable.img_home_recom_default, R.drawable.img_home_recom_default);
				}

				mTvPrice.setText(NumberUtils.formatPrice(mProductInfo.price));
				mTvSkuId.setText("" + mProductInfo.number);
			}

			if (mModel1 != null && mModel1.getOptvals().size() > 0)
			{
				mModelName1.setText(mModel1.getName());
				int modeIndex = getModeIndex(mCurrentMode.get(0), 1);
				int size = mModel1.getOptvals().size();
				// Splits the options into full rows of three plus a shorter last row: 7 options
				// give heng 2 and num 1, so rows 1 and 2 are full and row 3 holds the seventh
				// option.
				int heng = size / 3;
				int num = size % 3;
				for (int i = 1; i <= heng; i++)
				{
					addModelsView(i, false, 0, 1, modeIndex);
				}

				if (num > 0)
				{
					addModelsView(heng + 1, true, num, 1, modeIndex);
				}
			}
			// The second group's title stays hidden unless that group has options.
			mModelName2.setVisibility(View.GONE);
			if (mModel2 != null && mModel2.getOptvals().size() > 0)
			{
				mModelName2.setVisibility(View.VISIBLE);
				mModelName2.setText(mModel2.getName());
				int modeIndex = getModeIndex(mCurrentMode.get(1), 2);
				int size = mModel2.getOptvals().size();
				int heng = size / 3;
				int num = size % 3;
				for (int i = 1; i <= heng; i++)
				{
					addModelsView(i, false, 0, 2, modeIndex);
				}

				if (num > 0)
				{
					addModelsView(heng + 1, true, num, 2, modeIndex);
				}
			}
		}

		/**
		 * Returns the index of the option in group 1 or 2 whose trimmed text equals str, or -1
		 * when nothing matches or modelIndex is neither; with duplicates the last match wins, e.g.
		 * options ["S","M","M "] and str "M" give 2.
		 */
		public int getModeIndex(String str, int modelIndex)
		{
			int index = -1;
			if (modelIndex == 1)
			{
				for (int i = 0; i < mModel1.getOptvals().size(); i++)
				{
					String item = mModel1.getOptvals().get(i);
					if (!CString.isNullOrEmpty(item) && item.trim().equals(str))
					{
						index = i;
					}
				}
			}
			else if (modelIndex == 2)
			{
				for (int i = 0; i < mModel2.getOptvals().size(); i++)
				{
					String item = mModel2.getOptvals().get(i);
					if (!CString.isNullOrEmpty(item) && item.trim().equals(str))
					{
						index = i;
					}
				}
			}
			return index;
		}

		/**
		 * 
		 * @param row
		 *            第几行
		 * @param isLast
		 *            是否是最后一行
		 * @param remainCount
		 *            最后一行剩余的个数
		 */
		public void addModelsView(int row, boolean isLast, int remainCount, final int modeType, int modeIndex)
		{
			// The context is cast to Activity, so the Builder needs an Activity whenever a group
			// has options. Row is 1-based and its three cells show options row*3-3, row*3-2 and
			// row*3-1.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			View view = inflater.inflate(R.layout.item_model_tip_row, null);
			LinearLayout item_tip_layout_row = (LinearLayout) view.findViewById(R.id.item_tip_layout_row);
			TextView tv_tip1 = (TextView) view.findViewById(R.id.tv_tip1);
			TextView tv_tip2 = (TextView) view.findViewById(R.id.tv_tip2);
			TextView tv_tip3 = (TextView) view.findViewById(R.id.tv_tip3);

			tv_tip1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					getChoosedModel(arg0, modeType);
				}
			});

			tv_tip2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					getChoosedModel(arg0, modeType);
				}
			});
			tv_tip3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					getChoosedModel(arg0, modeType);
				}
			});

			// i=1 tests the third cell's index, i=2 the second, i=3 the first; for row 2 and
			// modeIndex 4, i=2 matches 2*3-2 and tv_tip2 turns red. A modeIndex of -1 matches no
			// cell.
			boolean find = false;
			int redColor = context.getResources().getColor(R.color.red_global);
			for (int i = 1; i <= 3; i++)
			{
				if (row * 3 - i == modeIndex)
				{
					find = true;
					switch (i)
					{
					case 1:// 第三个
						tv_tip3.setTextColor(redColor);
						tv_tip3.setBackgroundResource(R.drawable.layout_red_small_radius_2);
						break;
					case 2:
						tv_tip2.setTextColor(redColor);
						tv_tip2.setBackgroundResource(R.drawable.layout_red_small_radius_2);
						break;
					case 3:
						tv_tip1.setTextColor(redColor);
						tv_tip1.setBackgroundResource(R.drawable.layout_red_small_radius_2);
						break;
					default:
						break;
					}
				}
				if (find)
				{
					break;
				}
			}

			if (!isLast)
			{// 不是最后一行;
				if (modeType == 1)
				{
					tv_tip1.setText(mModel1.getOptvals().get(row * 3 - 3));
					tv_tip2.setText(mModel1.getOptvals().get(row * 3 - 2));
					tv_tip3.setText(mModel1.getOptvals().get(row * 3 - 1));
				}
				else if (modeType == 2)
				{
					tv_tip1.setText(mModel2.getOptvals().get(row * 3 - 3));
					tv_tip2.setText(mModel2.getOptvals().get(row * 3 - 2));
					tv_tip3.setText(mModel2.getOptvals().get(row * 3 - 1));
				}
			}
			else
			{ // 最后一行;
				if (modeType == 1)
				{
					// remainCount is 1 or 2 here, since refreshModelDetail passes size % 3 only
					// when it is non-zero; unused cells are hidden.
					if (remainCount == 1)
					{
						tv_tip1.setText(mModel1.getOptvals().get(row * 3 - 3));
						tv_tip2.setVisibility(View.GONE);
						tv_tip3.setVisibility(View.GONE);
					}
					else if (remainCount == 2)
					{
						tv_tip1.setText(mModel1.getOptvals().get(row * 3 - 3));
						tv_tip2.setText(mModel1.getOptvals().get(row * 3 - 2));
						tv_tip3.setVisibility(View.GONE);
					}
				}
				else if (modeType == 2)
				{
					if (remainCount == 1)
					{
						tv_tip1.setText(mModel2.getOptvals().get(row * 3 - 3));
						tv_tip2.setVisibility(View.GONE);
						tv_tip3.setVisibility(View.GONE);
					}
					else if (remainCount == 2)
					{
						tv_tip1.setText(mModel2.getOptvals().get(row * 3 - 3));
						tv_tip2.setText(mModel2.getOptvals().get(row * 3 - 2));
						tv_tip3.setVisibility(View.GONE);
					}
				}

			}

			// Only the second group is filtered: each shown cell is disabled unless some pair has
			// the current first-group value as its first part and the cell's value as its second.
			if (mModelPairs != null && mModelPairs.size() > 0 && modeType == 2)
			{
				String curModelValue1 = mCurrentMode.get(0);
				int len = mModel2.getOptvals().size();
				// in runs 3, 2, 1 so Modelindex walks the cells left to right and 3-in picks
				// tv_tip1, tv_tip2, tv_tip3; for row 2 with len 5, indices 3 and 4 are checked and
				// index 5 ends the loop.
				for (int in = 3; in >= 1; in--)
				{
					boolean isFind = false;
					int Modelindex = row * 3 - in;
					if (Modelindex >= len)
					{// 防止数组越界
						break;
					}
					String modelValue = mModel2.getOptvals().get(Modelindex);

					for (ProductInfo.ModelPair pair : mModelPairs)
					{
						if (pair.getPairFirst().equals(curModelValue1))
						{
							if (Modelindex < len && modelValue.equals(pair.getPairSecond()))
							{
								isFind = true;
								break;
							}
						}

					}
					if (!isFind)
					{
						switch (3 - in)
						{
						case 0:
							tv_tip1.setEnabled(false);
							break;
						case 1:
							tv_tip2.setEnabled(false);
							break;
						case 2:
							tv_tip3.setEnabled(false);
							break;
						default:
							break;
						}
					}
				}

			}

			if (modeType == 1)
			{
				mLayoutModel1.addView(view);
			}
			else if (modeType == 2)
			{
				mLayoutModel2.addView(view);
			}
		}

		// 获取用户选择
		final void getChoosedModel(View v, int index)
		{
			// The tapped cell's own text is the chosen value; index 1 or 2 tells which group it
			// came from.
			TextView tv = (TextView) v;
			String model = (String) tv.getText();
			if (index == 1)
			{
				setSkuModel(model, null);
			}
			else if (index == 2)
			{
				setSkuModel(null, model);
			}
		}

		/**
		 * Fills the group not tapped from mCurrentMode: with current ["Red","L"], tapping "M" in
		 * group 2 reports ["Red","M"]. A slot with no value is left out rather than kept empty, so
		 * with an empty mCurrentMode that tap reports just ["M"].
		 */
		private void setSkuModel(String model1, String model2)
		{
			ArrayList<String> models = new ArrayList<String>();
			if (!CString.isNullOrEmpty(model1))
			{
				mChooseMode1 = model1;
				models.add(mChooseMode1);
			}
			else if (mCurrentMode.size() > 0)
			{
				mChooseMode1 = mCurrentMode.get(0);
				models.add(mChooseMode1);
			}
			if (!CString.isNullOrEmpty(model2))
			{
				mChooseMode2 = model2;
				models.add(mChooseMode2);
			}
			else if (mCurrentMode.size() > 1)
			{
				mChooseMode2 = mCurrentMode.get(1);
				models.add(mChooseMode2);
			}

			// Called without a null check, so setModelChangeListener must have run before any
			// option is tapped.
			onModelListener.onModelSelect(models);
		}

	}

	// 添加到购物车接口
	public interface OnModelClickListener
	{
		/**
		 * Receives the full selection after each option tap.
		 */
		public void onModelSelect(ArrayList<String> models);

		/**
		 * 
		 * 添加到购物车
		 */
		public int onAddToCart(int state, int num);
	}

}
