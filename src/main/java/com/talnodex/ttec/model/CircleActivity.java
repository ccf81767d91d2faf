/*
 * Holds one circle activity with its times and, for a welfare activity, the goods name and deal
 * price. Only id and title have setters; every other field is read-only.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 圈子活动（福利/互动）实体类
 */
public class CircleActivity implements Serializable {

	private Long id;// 活动ID
	/**
	 * category reads 0 when never set, which is neither of the two listed values.
	 */
	private int category;// 类别 1:福利 2:互动
	private String title;// 标题
	private String description;// 描述
	private String picture;// 图片
	private long startTime;// 开始时间
	private long endTime;// 结束时间
	private long openStartTime;// 公开开始时间
	private String commName;// 福利商品名称
	/**
	 * dealPrice is a Double and may be null, while the three times are primitive longs that read 0
	 * when unset.
	 */
	private Double dealPrice;// 福利成交价

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public String getPicture() {
		return picture;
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

	public String getCommName() {
		return commName;
	}

	public Double getDealPrice() {
		return dealPrice;
	}
}
