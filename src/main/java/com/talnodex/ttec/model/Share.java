/*
 * Read-only content for sharing a web page: title, description, link, image, a Short category and
 * the shared object's id. All fields are boxed, so an absent key reads as null.
 */
package com.talnodex.ttec.model;

/**
 * 网页分享内容实体类
 */
public class Share {

	private String title;// 标题
	private String description;// 描述
	private String link;// 链接
	private String imageUrl;// 图片
	private Short category;// 分享类别
	private Long objectId;// 分享对象ID

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Short getCategory() {
		return category;
	}

	public Long getObjectId() {
		return objectId;
	}
}
