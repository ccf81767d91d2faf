/*
 * A message with its target object, category, content, time, read state and sender and receiver
 * ids. Only readState has a setter, so the other fields come in by reflection, as JSONUtil.toBean
 * sets them by field name.
 */
package com.talnodex.ttec.model;

/**
 * 消息实体类
 */
public class MsgInfo {

	private Long id;// 消息ID
	private Long objectId;// 消息对象ID
	private Integer category;// 类别 1:圈福利 2:圈互动
	private String content;// 内容
	private Long createTime;// 时间
	/**
	 * A primitive, unlike the boxed fields: when the key is absent it reads 0, which means unread,
	 * while the others read null.
	 */
	private int readState;// 阅读状态 0:未读 1:已读
	private Long receiveUid;// 接收人ID
	private Long sendUid;// 发送人ID

	public Long getId() {
		return id;
	}

	public Long getObjectId() {
		return objectId;
	}

	public Integer getCategory() {
		return category;
	}

	public String getContent() {
		return content;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public Long getReceiveUid() {
		return receiveUid;
	}

	public Long getSendUid() {
		return sendUid;
	}
}
