/*
 * Plain data holder for a child product's id, name, avatar and type.
 */
package com.altalor.shiyike.bean;

public class ChildProduct {
	public String id;
	public String name;
	public String avatar;
	public String type;
}
