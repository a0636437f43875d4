/*
 * Plain serializable holder of one cart row, with getters and setters and no checks of its own.
 */
package com.altalor.shiyike.bean;

import java.io.Serializable;

/**
 * 购物车中的一行商品。id 是购物车行的 id，skuId 是商品的 id。
 */
public class CartSku implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int skuId;
	private String skuName;
	private String avatar;
	private double price;
	private double marketPrice;
	private String mode; // 规格，JSON 数组文本，如 ["红","L"]
	private int isChoosed; // 1 选中，0 未选中
	/**
	 * Count of this SKU in the row; nothing here keeps it positive.
	 */
	private int quantity;
	private String flag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSkuId() {
		return skuId;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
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

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getIsChoosed() {
		return isChoosed;
	}

	public void setIsChoosed(int isChoosed) {
		this.isChoosed = isChoosed;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
