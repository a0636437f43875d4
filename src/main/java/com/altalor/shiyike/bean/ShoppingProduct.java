/*
 * Holds one order line as public string fields. Numeric values such as amount, price, quantity and
 * discountAmount are also strings, so callers must parse them themselves.
 */
package com.altalor.shiyike.bean;

public  class ShoppingProduct{
	public String orderId;
	public String unitName;
	public String skuId;
	public String amount;
	public String desc;
	public String skuName;
	public String id;
	public String discountAmount;
	public String quantity;
	public String unitId;
	public String price;
	public String skuAvatar;
}
