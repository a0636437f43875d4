/*
 * Holds one product SKU as the server sends it, with its spec data kept as JSON text.
 * toParseGuiGeJs and toParseModelsPairsJs turn that text into GuiGe and ModelPair lists on
 * request, through one shared helper. StoreItem, GuiGe and ModelPair are nested beans, and all of
 * them are Serializable.
 */
package com.altalor.shiyike.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情。mode、allmode、modepairs、desc、vendorInfo 是 JSON 文本。
 */
public class ProductInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable after fields are added or
	 * removed.
	 */
	private static final long serialVersionUID = 1L;
	public int id; // sku id
	public int productId;
	public String name;
	public String avatar;
	public double price;
	public double marketPrice;
	public String number;
	public String mode; // 当前规格值，如 ["红","L"]
	public String allmode; // 全部规格，如 [{"name":"颜色","optvals":["红","蓝"]}]
	public String modepairs; // 可组合的规格值，如 [{"pairFirst":"红","pairSecond":"L"}]
	public ArrayList<String> selectedmode;
	public List<String> images;
	public String desc; // 图文详情，PictureTextInfo 数组
	public String vendorInfo; // 商家信息，PictureTextInfo 数组
	public boolean isCollect;
	public StoreItem store;

	public StoreItem getStore() {
		return store;
	}

	public int getId() {
		return id;
	}

	/**
	 * The specs parsed from allmode; null when there are none or the text is not valid.
	 */
	public List<GuiGe> toParseGuiGeJs() {
		// The result is the ArrayList from parseList, typed here as List.
		return parseList(allmode, GuiGe.class);
	}

	/**
	 * The value pairs parsed from modepairs; null when there are none or the text is not valid.
	 */
	public ArrayList<ModelPair> toParseModelsPairsJs() {
		return parseList(modepairs, ModelPair.class);
	}

	private static <T> ArrayList<T> parseList(String text, Class<T> clazz) {
		// Blank text such as "  " is treated like null and gives null.
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			List<T> list = JSON.parseArray(text, clazz);
			// Text "[]" gives an empty list, not null, so callers must check for both. The copy
			// makes the result an ArrayList whatever list type fastjson returns.
			return list == null ? null : new ArrayList<T>(list);
		} catch (JSONException e) {
			return null;
		}
	}

	/** 商品所属门店 */
	public static class StoreItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String name;
		public String startTime;
		public String endTime;
	}

	/** 规格：名称和可选值 */
	public static class GuiGe implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Private fields with bean setters, which fastjson uses to fill name and optvals from each
		 * allmode entry.
		 */
		private String name;
		private List<String> optvals;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<String> getOptvals() {
			return optvals;
		}

		public void setOptvals(List<String> optvals) {
			this.optvals = optvals;
		}
	}

	/** 可以同时选择的两个规格值 */
	public static class ModelPair implements Serializable {
		private static final long serialVersionUID = 1L;
		private String pairFirst;
		private String pairSecond;

		public String getPairFirst() {
			return pairFirst;
		}

		public void setPairFirst(String pairFirst) {
			this.pairFirst = pairFirst;
		}

		public String getPairSecond() {
			return pairSecond;
		}

		public void setPairSecond(String pairSecond) {
			this.pairSecond = pairSecond;
		}
	}
}
