/*
 * Holds one comment or reply with its sender, receiver, text, time and target object. Id, sender,
 * receiver and text have getters and setters, while createTime and objectId can only be set
 * because they have no getter.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 评论实体类
 */
public class Comment implements Serializable {

	private long commentId;// 评论ID
	private long fromUid;// 评论人ID
	private String fromName;// 评论人名称
	/**
	 * Because toUid is a primitive long, a receiver that was never set also reads 0. Such a
	 * comment then looks the same as one aimed at the post itself.
	 */
	private long toUid;// 被回复人ID，0为评论吃造秀本身
	private String toName;// 被回复人名称
	private String comment;// 评论内容
	private long createTime;// 评论时间
	private long objectId;// 评论对象ID

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public long getFromUid() {
		return fromUid;
	}

	public void setFromUid(long fromUid) {
		this.fromUid = fromUid;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public long getToUid() {
		return toUid;
	}

	public void setToUid(long toUid) {
		this.toUid = toUid;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}
}
