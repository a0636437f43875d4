/*
 * Data holder for one order's details: identifiers, store, delivery and payment status, the amount
 * fields and its item lines. Item is a non-static inner class, so each Item belongs to an
 * enclosing OrderDetailBean instance.
 */
package com.altalor.shiyike.bean;

import java.util.List;

public class OrderDetailBean {
	
	public String id;
	public String expressId;//接单表id
	public String expressCode;//配送码
	public String number;//订单编号名称
	public String storeId;
	public String storeName;
	public String deliveryTime;
	public String message;//买家留言
	public String desc;
	public double totalAmount;//实际需要支付的金额
	public double discountAmount;//商家优惠金额
	public double freightAmount;//运费
	public double receivableAmount;//商品实际  + 运费
	public double paidAmount;
	public double changeAmount;
	public String addressId;
	public int deliverType;
	public int payStatus;
	public int status;
	public String source;
	public String userId;
	public String userName;//买家姓名
	public String createTime;
	public String updateTime;
	public String payTime;
	public List<OrderDetailBean.Item> items;//订单中的商品信息
	/**
	 * Quantities, prices and amounts here are strings and must be parsed before any arithmetic.
	 */
	public class Item {
		public String id;
		public String  orderId;
		public String unitId;
		public String unitName;
		public String skuId;
		public String skuName;
		public String skuAvatar;
		public String quantity;//商品数量
		public String price;//商品单价
		public String amount;//商品总价
		public String discountAmount;//商品折扣的总价
	}

}
