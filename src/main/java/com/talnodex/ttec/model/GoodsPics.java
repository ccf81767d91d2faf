/*
 * Read-only carousel entry holding a link, a page id and a picture. pageId reads 0 when unset.
 */
package com.talnodex.ttec.model;

/**
 * 首页轮播图实体类
 */
public class GoodsPics {

	private String link;// 链接
	private int pageId;// 页面ID
	private String picture;// 图片

	public String getLink() {
		return link;
	}

	public int getPageId() {
		return pageId;
	}

	public String getPicture() {
		return picture;
	}
}
