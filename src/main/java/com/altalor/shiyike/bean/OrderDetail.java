/*
 * One item line of an order: sku, quantity, name, description, unit price and amount, each with a
 * getter and a setter.
 */
package com.altalor.shiyike.bean;

/**
 * 订单中的一行商品。
 */
public class OrderDetail {
	private int skuId;
	private int quantity;
	private String skuName;
	private String skuDesc;
	private double price;
	/**
	 * Stored as given; nothing checks that it equals price times quantity, so 2 items at 3.5 need
	 * not show 7.0.
	 */
	private double amount; // 小计

	public int getSkuId() {
		return skuId;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public String getSkuDesc() {
		return skuDesc;
	}

	public void setSkuDesc(String skuDesc) {
		this.skuDesc = skuDesc;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
