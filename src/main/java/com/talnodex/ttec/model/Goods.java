/*
 * Read-only goods record with an id, name and picture. The id is a Long and may be null.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 商品实体类
 */
public class Goods implements Serializable {

	private Long id;// 商品ID
	private String name;// 商品名称
	private String pic;// 商品图片

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}
}
