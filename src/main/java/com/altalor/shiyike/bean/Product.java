/*
 * Serializable product fields shared with its SKU subclass. All fields are public; the accessors
 * cover name, avatar, both prices, the store and number.
 */
package com.altalor.shiyike.bean;

import java.io.Serializable;

/**
 * 商品基本信息，SKU 的父类。
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public String avatar;
	/**
	 * category and desc have no accessors here and are read and written as fields.
	 */
	public String category;
	public String desc;
	public double price; // 售价
	public double marketPrice; // 市场价
	public int storeId;
	public String storeName;
	/**
	 * number has a getter but no setter; it is written through the public field.
	 */
	public String number; // 商品编号

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(double marketPrice) {
		this.marketPrice = marketPrice;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getNumber() {
		return number;
	}
}
