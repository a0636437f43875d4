/*
 * Plain holder for a store's id, coordinates, contact data, opening hours and collected flag. It
 * has no behaviour of its own.
 */
package com.altalor.shiyike.bean;

public class StoreInfo {
	public String id;
	public double lat;
	public double lng;
	public String name;
	public String photo;
	public String address;
	public String registerTime;
	public String phone;
	public boolean isCollect;
	public String startTime;
	public String endTime;

}
