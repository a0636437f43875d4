/*
 * Plain data holder for a coupon's value, range and date text.
 */
package com.altalor.shiyike.bean;

public class Coupon {
	public double value;
	public String range;
	public String date;

}
