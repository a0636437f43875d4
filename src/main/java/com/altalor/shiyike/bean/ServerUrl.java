/*
 * Bean grouping a named set of three base URLs, for API calls, payment and images, each kept as
 * plain text with a getter and setter.
 */
package com.altalor.shiyike.bean;

/**
 * 一组服务器地址：接口、支付和图片。
 */
public class ServerUrl {
	private String name;
	private String apiUrl;
	private String payUrl;
	private String imgUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
