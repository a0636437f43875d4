/*
 * Plain data holder for a message's content, date and status code.
 */
package com.altalor.shiyike.bean;

public class Message {

	public String content;
	public String date;
	public int status;
}
