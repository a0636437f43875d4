package com.altalor.shiyike.bean;

import java.util.List;

/**
 * Order summary. Unlike OrderDetailBean, deliverType is a String here and items are
 * ShoppingProduct entries.
 */
public class ProductStatusInfo {
	public String id;
	public String number;// 订单编号
	public String storeId; // 商户编号
	public String storeName; // 商户名称
	public double totalAmount;// sku总价
	public double discountAmount;// sku折扣
	public double freightAmount;// 运费
	public double receivableAmount;// 应收金额
	public double paidAmount; // 实收金额
	public String deliverType; // 配送方式
	public String deliveryTime;// 配送时间
	public int payStatus;// 支付状态
	public int status;// 订单状态
	public String userId;// 用户ID
	public String userName;// 用户名
	public String source;// 来源
	public String createTime;// 创建时间
	public List<ShoppingProduct> items;// 商品列表
}
