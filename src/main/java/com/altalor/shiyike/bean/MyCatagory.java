/*
 * Plain data holder for a category: id, type, name and its ProductCatagory entries.
 */
package com.altalor.shiyike.bean;

import java.util.List;

public class MyCatagory {
	public String id;
	public String type;
	public String name;
	public List<ProductCatagory> items;
}
