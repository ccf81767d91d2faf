/*
 * Holds one circle recipe entry and orders entries so that recommended ones come first.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 圈子菜谱实体类
 */
public class CircleDish implements Serializable, Comparable<CircleDish> {

	private Long id;// 圈子菜谱ID
	private Long cookbookId;// 菜谱ID
	private String title;// 标题
	private String photo;// 图片，逗号分隔
	private boolean isRecommend;// 是否推荐

	public Long getId() {
		return id;
	}

	public Long getCookbookId() {
		return cookbookId;
	}

	public String getTitle() {
		return title;
	}

	public String getPhoto() {
		return photo;
	}

	public boolean getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	/**
	 * 推荐的菜谱排在前面，其余保持原有顺序
	 */
	@Override
	public int compareTo(CircleDish another) {
		// Returns -1 when only this one is recommended, 1 when only the other is, else 0. For
		// example, [A no, B yes, C no] sorted by the stable Collections.sort gives [B, A, C].
		return isRecommend == another.isRecommend ? 0 : (isRecommend ? -1 : 1);
	}
}
