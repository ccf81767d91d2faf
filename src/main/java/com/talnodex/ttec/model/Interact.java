/*
 * Plain bean with an id, eight Long time values, text fields such as title, description and
 * picture, and Integer counts and states, each reached through a getter and setter pair. Every
 * field is a wrapper type or a string, so an unset value reads as null rather than 0. Nothing here
 * validates the values or enforces an order between the time fields.
 */
package com.talnodex.ttec.model;

public class Interact {
	private Long id;
	/**
	 * The time fields carry no unit or format in this class; whatever value is supplied is stored
	 * unchanged.
	 */
	private Long beginApplyTime;
	private Long endTime;
	private Long createTime;
	private Integer currentPNO;
	private String description;
	private Integer inteCheck;
	private Long lastApplyTime;
	private Long modifyTime;
	private Long openEndTime;
	private Long openStartTime;
	private Integer peopleNO;
	private String picture;
	private String proposer;
	private String sketch;
	private Long startTime;
	private Integer status;
	private String title;
	/**
	 * Getters return the stored wrapper, so unboxing into long or int throws NullPointerException
	 * when the value was never set.
	 */
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getBeginApplyTime() {
		return beginApplyTime;
	}
	public void setBeginApplyTime(Long beginApplyTime) {
		this.beginApplyTime = beginApplyTime;
	}
	public Long getEndTime() {
		return endTime;
	}
	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	public Integer getCurrentPNO() {
		return currentPNO;
	}
	public void setCurrentPNO(Integer currentPNO) {
		this.currentPNO = currentPNO;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Integer getInteCheck() {
		return inteCheck;
	}
	public void setInteCheck(Integer inteCheck) {
		this.inteCheck = inteCheck;
	}
	public Long getLastApplyTime() {
		return lastApplyTime;
	}
	public void setLastApplyTime(Long lastApplyTime) {
		this.lastApplyTime = lastApplyTime;
	}
	public Long getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(Long modifyTime) {
		this.modifyTime = modifyTime;
	}
	public Long getOpenEndTime() {
		return openEndTime;
	}
	public void setOpenEndTime(Long openEndTime) {
		this.openEndTime = openEndTime;
	}
	public Long getOpenStartTime() {
		return openStartTime;
	}
	public void setOpenStartTime(Long openStartTime) {
		this.openStartTime = openStartTime;
	}
	public Integer getPeopleNO() {
		return peopleNO;
	}
	public void setPeopleNO(Integer peopleNO) {
		this.peopleNO = peopleNO;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getProposer() {
		return proposer;
	}
	public void setProposer(String proposer) {
		this.proposer = proposer;
	}
	public String getSketch() {
		return sketch;
	}
	public void setSketch(String sketch) {
		this.sketch = sketch;
	}
	public Long getStartTime() {
		return startTime;
	}
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
