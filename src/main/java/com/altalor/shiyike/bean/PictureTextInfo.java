/*
 * Plain data holder for one content block: its type and content.
 */
package com.altalor.shiyike.bean;

public class PictureTextInfo {
	public String type;
	public String content;
}
