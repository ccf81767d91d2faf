/*
 * Extends a 吃造秀 post with what its detail view shows. That covers the author (uid, name, photo,
 * level), when and where it was posted, its likes and comment list, the shop and circle, and two
 * display flags, seeAll and showComm. JSONUtil.toBean walks up the class chain, so one call fills
 * these fields and the inherited MealShow ones, each from the JSON key of its name.
 */
package com.talnodex.ttec.model;

import java.util.List;

/**
 * 吃造秀详情实体类
 */
public class MealShowDetail extends MealShow {

	private long createTime;// 发布时间
	private long menuId;// 菜谱ID
	private long uid;// 用户ID
	private int userLevel;// 用户级别
	private String userName;// 用户名
	private String userPhoto;// 用户头像
	private String address;// 地址
	/**
	 * An int used as a yes/no flag. Through JSONUtil.toBean, a JSON number sets it, but a JSON
	 * true is not parsed as a number and leaves it at 0.
	 */
	private int favor;// 是否已赞
	private int favorTotal;// 赞数
	private List<Comment> commList;// 评论列表
	private String merchant;// 店铺
	private int groupMaster;// 是否圈主
	private long groupId;// 圈子ID
	/**
	 * Boolean fields: JSONUtil.toBean also maps a number here, any non-zero value meaning true, as
	 * well as "true" or "false" text.
	 */
	private boolean seeAll;// 是否展开全部
	private boolean showComm;// 是否显示评论

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getMenuId() {
		return menuId;
	}

	public void setMenuId(long menuId) {
		this.menuId = menuId;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getFavor() {
		return favor;
	}

	public void setFavor(int favor) {
		this.favor = favor;
	}

	public int getFavorTotal() {
		return favorTotal;
	}

	public void setFavorTotal(int favorTotal) {
		this.favorTotal = favorTotal;
	}

	public List<Comment> getCommList() {
		return commList;
	}

	public void setCommList(List<Comment> commList) {
		this.commList = commList;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public int getGroupMaster() {
		return groupMaster;
	}

	public void setGroupMaster(int groupMaster) {
		this.groupMaster = groupMaster;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public boolean isSeeAll() {
		return seeAll;
	}

	public void setSeeAll(boolean seeAll) {
		this.seeAll = seeAll;
	}

	public boolean isShowComm() {
		return showComm;
	}

	public void setShowComm(boolean showComm) {
		this.showComm = showComm;
	}
}
