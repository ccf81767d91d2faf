/*
 * One item the user has collected: the collection id, the recipe or goods id it points to, its
 * name, pictures and price. All are boxed, so absent keys read null.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 用户收藏实体类
 */
public class UserCollection implements Serializable {

	private Long id;// 收藏ID
	private Long objectId;// 菜谱/商品ID
	private String name;// 名称
	/**
	 * Several pictures in one string; split on ',' to get each.
	 */
	private String picture;// 图片，逗号分隔
	private Double price;// 价格

	public Long getId() {
		return id;
	}

	public Long getObjectId() {
		return objectId;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public Double getPrice() {
		return price;
	}
}
