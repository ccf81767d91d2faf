/*
 * Serializable ingredient record that pairs a name with an amount. Both are Strings, read null
 * until set, and can be changed through their setters.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 食材实体类
 */
public class Ingredient implements Serializable {

	private String name;// 名称
	private String standard;// 用量

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}
}
