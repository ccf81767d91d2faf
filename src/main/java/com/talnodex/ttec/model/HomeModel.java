/*
 * Read-only home list entry. subId may point to one of three kinds of object, and the entry itself
 * does not record which.
 */
package com.talnodex.ttec.model;

/**
 * 首页列表项实体类
 */
public class HomeModel {

	private String picture;// 图片，逗号分隔
	private String title;// 标题
	private Long subId;// 吃造秀/菜谱/圈子ID

	public String getPicture() {
		return picture;
	}

	public String getTitle() {
		return title;
	}

	public Long getSubId() {
		return subId;
	}
}
