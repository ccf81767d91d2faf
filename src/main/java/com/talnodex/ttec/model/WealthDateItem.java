/*
 * One day's points entries: the day as text, that day's score and its WealthItem list.
 */
package com.talnodex.ttec.model;

import java.util.List;

/**
 * 按日分组的积分流水实体类
 */
public class WealthDateItem {

	private String time;// 日期
	/**
	 * Stored as given by its setter; it is not summed from items here.
	 */
	private int score;// 当日积分
	private List<WealthItem> items;// 积分流水

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public List<WealthItem> getItems() {
		return items;
	}

	public void setItems(List<WealthItem> items) {
		this.items = items;
	}
}
