/*
 * Holds a located point. address and name are set only through the constructor and have no
 * getters, while lat and lng can be read and changed.
 */
package com.altalor.shiyike.bean;

/**
 * 定位得到的坐标。
 */
public class Coordinate {
	private double lat;
	private double lng;
	private String address;
	private String name;

	public Coordinate(double lat, double lng, String address, String name) {
		this.lat = lat;
		this.lng = lng;
		this.address = address;
		this.name = name;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
