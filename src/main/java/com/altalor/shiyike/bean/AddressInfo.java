/*
 * Serializable, so an address can be put into an intent extra or bundle; it holds one place's id,
 * name, text address and coordinates.
 */
package com.altalor.shiyike.bean;

import java.io.Serializable;

/**
 * 地址或门店位置。经纬度以字符串保存。
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String address;
	public String lat;
	public String lng;
	public boolean isStoreInfo; // true 表示门店地址

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
