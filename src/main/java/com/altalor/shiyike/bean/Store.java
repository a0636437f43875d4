/*
 * Holds a store's company, contact, licence, location and opening-hour data in public fields,
 * together with its categories. It has no methods, and nothing checks the values.
 */
package com.altalor.shiyike.bean;

import java.util.ArrayList;

public class Store {
	public int id;

	public String companyName;
	public String logo;
	public String photo;
	public String phone;
	public int privinceId;
	public int cityId;
	public int distinctId;
	public String poiLatlng;
	public int address;
	public String businessLicense;
	public String corporateIdentity;
	public String startTime;
	public String endTime;
	public int numberId;

	/**
	 * Stays null until assigned, since no constructor creates the list.
	 */
	public ArrayList<Category> categorys;

}
