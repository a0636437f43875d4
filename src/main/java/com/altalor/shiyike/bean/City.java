/*
 * Plain data holder for a city's id and name.
 */
package com.altalor.shiyike.bean;

public class City {
	public String id;
	public String name;
}
