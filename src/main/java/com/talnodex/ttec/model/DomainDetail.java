/*
 * Read-only record of a user's space: profile, linked circle, shop, follow state and one featured
 * recipe. There are no setters. Every numeric field is a boxed Long or Integer, so any of them may
 * be null.
 */
package com.talnodex.ttec.model;

/**
 * 用户地盘实体类
 */
public class DomainDetail {

	private Long uid;// 用户ID
	private String name;// 用户名
	private String userPhoto;// 用户头像
	private String background;// 背景图
	private String description;// 地盘描述
	private Long groupId;// 圈子ID
	private Integer groupMaster;// 是否圈主
	private String merchant;// 店铺
	/**
	 * A null focusState matches none of the values 0 to 3, so check for null before unboxing it.
	 */
	private Integer focusState;// 关注状态 0:未关注 1:关注他人 2:被他人关注 3:互相关注
	private Long cookbookId;// 菜谱ID
	private String cookbookName;// 菜谱名称
	private String cookbookPicture;// 菜谱图片，逗号分隔

	public Long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getBackground() {
		return background;
	}

	public String getDescription() {
		return description;
	}

	public Long getGroupId() {
		return groupId;
	}

	public Integer getGroupMaster() {
		return groupMaster;
	}

	public String getMerchant() {
		return merchant;
	}

	public Integer getFocusState() {
		return focusState;
	}

	public Long getCookbookId() {
		return cookbookId;
	}

	public String getCookbookName() {
		return cookbookName;
	}

	public String getCookbookPicture() {
		return cookbookPicture;
	}
}
