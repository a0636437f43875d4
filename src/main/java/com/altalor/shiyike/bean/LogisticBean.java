/*
 * Plain data holder for one logistics step: id, step, description, time.
 */
package com.altalor.shiyike.bean;

public class LogisticBean {

	public String desc;
	public String step;
	public int id;
	public String bizTime;
}
