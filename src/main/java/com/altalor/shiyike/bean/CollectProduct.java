/*
 * Data holder for a collected product: record id, collection time, SKU and count.
 */
package com.altalor.shiyike.bean;

public class CollectProduct {
	public int id;
	public String createTime;// 收藏时间
	public SKU sku;// sku对象
	public int count;
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	
}
