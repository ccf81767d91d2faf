/*
 * Holds one dish with its author's name, icon, level, circle-master flag and category. Every field
 * has a setter, and userLevel is the only one without a getter. All fields are primitives or
 * Strings, so numbers read 0 and text reads null when never set.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 菜品实体类
 */
public class Dishes implements Serializable {

	private long id;// 菜品ID
	private String title;// 菜品名称
	/**
	 * One string can list several pictures. Splitting "a.jpg,b.jpg" on the comma gives two
	 * entries.
	 */
	private String picture;// 图片，逗号分隔
	private long userId;// 作者ID
	private String userName;// 作者名称
	private String userIcon;// 作者头像
	private int userLevel;// 作者级别
	/**
	 * groupMaster is kept as an int rather than a boolean, so callers compare it against a number.
	 */
	private int groupMaster;// 是否圈主
	private int cateType;// 菜品分类

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public int getGroupMaster() {
		return groupMaster;
	}

	public void setGroupMaster(int groupMaster) {
		this.groupMaster = groupMaster;
	}

	public int getCateType() {
		return cateType;
	}

	public void setCateType(int cateType) {
		this.cateType = cateType;
	}
}
