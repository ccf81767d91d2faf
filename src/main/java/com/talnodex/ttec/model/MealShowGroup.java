/*
 * Groups a list of MealShow entries under one long date; the setter and getter pass the list
 * reference through unchanged.
 */
package com.talnodex.ttec.model;

import java.util.List;

/**
 * 吃造秀分组实体类
 */
public class MealShowGroup {

	private long date;//日期
	private List<MealShow> msList;//数据
	
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public List<MealShow> getMsList() {
		return msList;
	}
	public void setMsList(List<MealShow> msList) {
		this.msList = msList;
	}
}
