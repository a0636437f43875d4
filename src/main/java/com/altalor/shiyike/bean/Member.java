/*
 * Holds the logged-in member: name, avatar and ageGroup are public fields, while sex and the token
 * go through getters and setters.
 */
package com.altalor.shiyike.bean;

/**
 * 会员信息。sex：0 未知，1 男，2 女；ageGroup：0 未填，否则为 Constants.AGE_RANGES 中从 1 开始的序号。
 */
public class Member {
	public String name;
	public String avatar;
	public int ageGroup;
	private int sex;
	/**
	 * LoginActivity saves this as member_token and hands it to NetApi after a login.
	 */
	private String token;

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
