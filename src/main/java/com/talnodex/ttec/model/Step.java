/*
 * One step of a dish's method, holding its ordinal, the path of its picture and its text. It is
 * Serializable, so Java serialization can write it whole.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 做法步骤实体类
 */
public class Step implements Serializable {

	private int ordinal;// 序号
	private String picPath;// 图片路径
	private String describe;// 描述

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
