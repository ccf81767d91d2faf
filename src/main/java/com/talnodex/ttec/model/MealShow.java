/*
 * Holds one 吃造秀 post: its id, dish name, description and picture, and MealShowDetail extends it.
 * It is Serializable, so Java serialization can write it whole. When JSONUtil.toBean fills it,
 * each field takes the JSON key of the same name.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 吃造秀实体类
 */
public class MealShow implements Serializable {

	/**
	 * A primitive long, so a post read without an id keeps 0 rather than null.
	 */
	private long id;// 吃造秀ID
	private String dishesName;// 菜名
	private String dishesDescribe;// 描述
	private String picture;// 图片

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDishesName() {
		return dishesName;
	}

	public void setDishesName(String dishesName) {
		this.dishesName = dishesName;
	}

	public String getDishesDescribe() {
		return dishesDescribe;
	}

	public void setDishesDescribe(String dishesDescribe) {
		this.dishesDescribe = dishesDescribe;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
