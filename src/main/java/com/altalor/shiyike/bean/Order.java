/*
 * Holds an order as sent to and returned by the server: store, delivery choice, amount fields and
 * item lines. items stays null until the first addOrderDetail creates it, so a new order can be
 * built line by line.
 */
package com.altalor.shiyike.bean;

import java.util.ArrayList;

/**
 * 订单。下单时由购物车生成，服务器返回的 id 和 number 用于支付。
 */
public class Order {
	private int id;
	private String number; // 订单号
	private int storeId;
	private String storeName;
	private int source;
	private int deliveryType; // 200 配送，100 自提
	private int addressId;
	private String deliveryTime;
	private String message;
	private String desc;
	/**
	 * The amounts are doubles and none is derived from another here, so receivableAmount is
	 * whatever was set, not total minus discount plus freight.
	 */
	private double totalAmount;
	private double discountAmount;
	private double freightAmount;
	private double receivableAmount;
	private ArrayList<OrderDetail> items;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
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

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(int deliveryType) {
		this.deliveryType = deliveryType;
	}

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public double getFreightAmount() {
		return freightAmount;
	}

	public void setFreightAmount(double freightAmount) {
		this.freightAmount = freightAmount;
	}

	public double getReceivableAmount() {
		return receivableAmount;
	}

	public void setReceivableAmount(double receivableAmount) {
		this.receivableAmount = receivableAmount;
	}

	/**
	 * Null until a detail is added or the reply holds items.
	 */
	public ArrayList<OrderDetail> getItems() {
		return items;
	}

	/**
	 * Replaces the list outright; a later addOrderDetail appends to the list passed in.
	 */
	public void setItems(ArrayList<OrderDetail> items) {
		this.items = items;
	}

	public void addOrderDetail(OrderDetail detail) {
		// Creates the list lazily, so a caller can add the first line without calling setItems.
		if (items == null) {
			items = new ArrayList<OrderDetail>();
		}
		// Lines are not merged: adding the same sku twice gives two lines.
		items.add(detail);
	}
}
