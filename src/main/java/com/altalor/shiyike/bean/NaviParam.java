/*
 * Carries what a parsed home link points at, and paramType says which fields count. For a channel
 * MainActivity reads storeId, siteId, channelId and channelAvatar; for a detail it reads skuId and
 * storeId.
 */
package com.altalor.shiyike.bean;

/**
 * 首页链接解析出的跳转参数，见 Utils.homeUrlSwitch。
 */
public class NaviParam {
	/**
	 * MainActivity compares this with Utils.PARAM_TYPE_CHANNEL and Utils.PARAM_TYPE_DETAIL.
	 */
	private int paramType;
	private int storeId;
	private int siteId;
	private int channelId;
	private int skuId;
	private String keyword;
	private double lat;
	private double lng;
	private int categoryId;
	private int groupId;
	private String channelAvatar;

	public int getParamType() {
		return paramType;
	}

	public void setParamType(int paramType) {
		this.paramType = paramType;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getSkuId() {
		return skuId;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	/**
	 * keyword, lat, lng, categoryId and groupId can be set but have no getters here.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getChannelAvatar() {
		return channelAvatar;
	}

	public void setChannelAvatar(String channelAvatar) {
		this.channelAvatar = channelAvatar;
	}
}
