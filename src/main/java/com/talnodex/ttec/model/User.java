/*
 * A user's login name and photo, with getters only.
 */
package com.talnodex.ttec.model;

/**
 * 用户实体类
 */
public class User {

	private String loginName;// 登录名
	private String userPhoto;// 用户头像

	public String getLoginName() {
		return loginName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}
}
