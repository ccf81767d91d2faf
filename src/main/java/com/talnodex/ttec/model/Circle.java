/*
 * Holds one circle's data in plain fields read through getters. Name, description, picture,
 * background and current size also have setters; id, master and maximum size can only be read.
 * Implementing Serializable lets an instance travel as an Intent or Bundle extra.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 圈子实体类
 */
public class Circle implements Serializable {

	/**
	 * id and masterUid are boxed Longs and stay null until assigned, so unboxing them to long
	 * throws NullPointerException.
	 */
	private Long id;// 圈子ID
	private String groupName;// 圈子名称
	private String groupDesc;// 圈子描述
	private String picture;// 圈子logo
	private String background;// 背景图
	private Long masterUid;// 圈主ID
	private String masterName;// 圈主名称
	/**
	 * currentSize and maxSize are primitive ints and read 0 when never set.
	 */
	private int currentSize;// 当前人数
	private int maxSize;// 人数上限

	public Long getId() {
		return id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public Long getMasterUid() {
		return masterUid;
	}

	public String getMasterName() {
		return masterName;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}

	public int getMaxSize() {
		return maxSize;
	}
}
