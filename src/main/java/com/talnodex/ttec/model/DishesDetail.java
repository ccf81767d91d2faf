/*
 * Extends Dishes with the extra fields of a detail view: text fields, counters and flags held as
 * primitive ints, and three lists, two of Ingredient and one of Step. Every member is a plain
 * getter or setter without checks, so the lists stay null when never set and the ints default to
 * 0.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;
import java.util.List;

/**
 * 菜品详情
 */
public class DishesDetail extends Dishes implements Serializable {

	private String ckTag;//配菜标签
	private String describe;// 描述信息
	private int commentNum;// 点评次数
	private int praiseNum;// 佩服网友级别
	private int favour;//赞
	private int collect;//是否收藏
	private int evaluate;//是否点评
	private String tips;//菜品小贴士
	/**
	 * The setters store the given list reference as is, so later changes to that list show through
	 * the getters.
	 */
	private List<Ingredient> majorIngrList;//主料列表
	private List<Ingredient> minorIngrList;//辅料列表
	private List<Step> methodList;//做法步骤列表

	public String getCkTag() {
		return ckTag;
	}

	public void setCkTag(String ckTag) {
		this.ckTag = ckTag;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	/**
	 * The matching setter for this list sits after setTips.
	 */
	public List<Ingredient> getMajorIngrList() {
		return majorIngrList;
	}

	public int getFavour() {
		return favour;
	}

	public void setFavour(int favour) {
		this.favour = favour;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public int getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public void setMajorIngrList(List<Ingredient> majorIngrList) {
		this.majorIngrList = majorIngrList;
	}

	public List<Ingredient> getMinorIngrList() {
		return minorIngrList;
	}

	public void setMinorIngrList(List<Ingredient> minorIngrList) {
		this.minorIngrList = minorIngrList;
	}

	public List<Step> getMethodList() {
		return methodList;
	}

	public void setMethodList(List<Step> methodList) {
		this.methodList = methodList;
	}
}
