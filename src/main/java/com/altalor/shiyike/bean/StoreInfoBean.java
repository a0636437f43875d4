/*
 * Wraps a nested store record with its own id and creation time. The nested Store is an inner,
 * non-static class, so creating one needs an enclosing StoreInfoBean instance.
 */
package com.altalor.shiyike.bean;

public class StoreInfoBean {
	public int id;
	public Store store;
	public String createTime;

	public class Store {
		public int id;
		public String name;
		public double lat;
		public double lng;
		public String photo;
		public String address;
		public String phone;
		public String startTime;
		public String endTime;

	}
}
