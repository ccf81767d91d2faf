/*
 * Read-only row of the circle management activity list, holding the category, description, start,
 * end and public times, and whether the activity is running. No field has a setter.
 */
package com.talnodex.ttec.model;

/**
 * 圈子管理：活动列表项实体类
 */
public class CircleManangeActivity {

	private Long id;// 活动ID
	private int category;// 类别 1:福利 其他:互动
	private String description;// 描述
	private long startTime;// 开始时间
	private long endTime;// 结束时间
	private long openStartTime;// 公开开始时间
	private long openEndTime;// 公开结束时间
	/**
	 * boolend is a primitive boolean, so it reads false when never set.
	 */
	private boolean boolend;// 是否进行中

	public Long getId() {
		return id;
	}

	public int getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getOpenStartTime() {
		return openStartTime;
	}

	public long getOpenEndTime() {
		return openEndTime;
	}

	public boolean getBoolend() {
		return boolend;
	}
}
