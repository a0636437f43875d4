/*
 * Holds one product variant. It extends Product with up to two spec name/value pairs, plus
 * barcode, booking, favourite, rating, count and promotion fields, all read and written through
 * plain getters and setters with no validation. Serializable lets an instance be written with Java
 * serialization, for example into an Intent extra. The constructor also fills inherited Product
 * fields, so Product must expose name, avatar, category, desc and marketPrice to subclasses.
 */
package com.altalor.shiyike.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

/**
 * 商品参数对象，主要封装商品的基本信息，包括规格等。
 */
public class SKU extends Product implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after recompiling,
	 * as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = 8568957562120574502L;
	/**
	 * Public, and also wrapped by getId/setId; both paths reach the same field.
	 */
	public int id;
	private String modelName1; // 规格1 名称
	private String modelValue1; // 规格1 值
	private String modelName2; // 规格2 名称
	private String modelValue2; // 规格2 值
	private String barcode; // 商品条形码
	private int isBooked; // 是否预订商品
	private int isEnabled1;
	private int isEnabled2;
	private int isEnabled3;
	private String praiseRate; // 好评率
	private int buyUserNumber; // 购买人数
	private int isFavor; // 是否收藏商品
	private String model;
	private int count;

	public String promotionInfo; // 商品促销信息
	public String promotionTag; // 是否限时抢购商品

	public SKU() {

	}

	/**
	 * Maps number to id and price to marketPrice. Every other field keeps its default of zero or
	 * null, including the second spec pair, barcode, count and promotion data.
	 */
	public SKU(int number, String name, String avatar, String caegory,
			String desc, double price, String modelName1, String ModelValue1,
			int isFavor, int isBooked) {
		this.id = number;
		this.name = name;
		this.avatar = avatar;
		this.category = caegory;
		this.desc = desc;
		this.marketPrice = price;
		this.modelName1 = modelName1;
		this.modelValue1 = ModelValue1;
		this.isFavor = isFavor;
		this.isBooked = isBooked;
	}

	public String getModelName1() {
		return modelName1;
	}

	public void setModelName1(String modelName1) {
		this.modelName1 = modelName1;
	}

	public String getModelValue1() {
		return modelValue1;
	}

	public void setModelValue1(String modelValue1) {
		this.modelValue1 = modelValue1;
	}

	public String getModelName2() {
		return modelName2;
	}

	public void setModelName2(String modelName2) {
		this.modelName2 = modelName2;
	}

	public String getModelValue2() {
		return modelValue2;
	}

	public void setModelValue2(String modelValue2) {
		this.modelValue2 = modelValue2;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getIsBooked() {
		return isBooked;
	}

	public void setIsBooked(int isBooked) {
		this.isBooked = isBooked;
	}

	public int getIsEnabled1() {
		return isEnabled1;
	}

	public void setIsEnabled1(int isEnabled1) {
		this.isEnabled1 = isEnabled1;
	}

	public int getIsEnabled2() {
		return isEnabled2;
	}

	public void setIsEnabled2(int isEnabled2) {
		this.isEnabled2 = isEnabled2;
	}

	public int getIsEnabled3() {
		return isEnabled3;
	}

	public void setIsEnabled3(int isEnabled3) {
		this.isEnabled3 = isEnabled3;
	}

	public String getPraiseRate() {
		return praiseRate;
	}

	public void setPraiseRate(String praiseRate) {
		this.praiseRate = praiseRate;
	}

	public int getBuyUserNumber() {
		return buyUserNumber;
	}

	public void setBuyUserNumber(int buyUserNumber) {
		this.buyUserNumber = buyUserNumber;
	}

	public String toJsonString() {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();

		String jsonResult = gson.toJson(this);

		// The string is parsed back into a fresh SKU only to log its number at debug level. The
		// value returned is the serialized string, unaffected by this check.
		SKU dsku = gson.fromJson(jsonResult, SKU.class);

		if (dsku != null) {
			Log.d("tag", "dsku: " + dsku.getNumber());
		}
		return jsonResult;
	}

	public int getIsFavor() {
		return isFavor;
	}

	public void setIsFavor(int isFavor) {
		this.isFavor = isFavor;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPromotionInfo() {
		return promotionInfo;
	}

	public void setPromotionInfo(String promotionInfo) {
		this.promotionInfo = promotionInfo;
	}

	public String getPromotionTag() {
		return promotionTag;
	}

	public void setPromotionTag(String promotionTag) {
		this.promotionTag = promotionTag;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
