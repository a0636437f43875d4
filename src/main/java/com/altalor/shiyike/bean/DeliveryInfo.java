/*
 * Data holder for a store's delivery terms: the delivery threshold amount, the delivery fee and a
 * text description, each read and written through its own getter and setter.
 */
package com.altalor.shiyike.bean;

public class DeliveryInfo {
	
	private double deliveryAmt;// 配送准则
	private double deliveryFee;// 配送费
	private String deliveryDesc;// 配送描述
	
	
	public double getDeliveryAmt() {
		return deliveryAmt;
	}
	public void setDeliveryAmt(double deliveryAmt) {
		this.deliveryAmt = deliveryAmt;
	}
	public double getDeliveryFee() {
		return deliveryFee;
	}
	public void setDeliveryFee(double deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
	public String getDeliveryDesc() {
		return deliveryDesc;
	}
	public void setDeliveryDesc(String deliveryDesc) {
		this.deliveryDesc = deliveryDesc;
	}
	

}
