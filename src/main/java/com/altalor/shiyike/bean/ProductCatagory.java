/*
 * Plain data holder for a product category with its ChildProduct entries.
 */
package com.altalor.shiyike.bean;

import java.util.List;

public class ProductCatagory {
	public String id;
	public String type;
	public String name;
	public String avatar;
	public List<ChildProduct> items;
}
