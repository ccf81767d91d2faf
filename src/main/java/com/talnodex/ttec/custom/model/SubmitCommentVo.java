/*
 * Carries a comment on an object of a given category, from one user id to another, to a
 * caller-given URL; toJsonObject writes all five fields and signs on the object id.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitCommentVo extends RequestVO {
	/**
	 * 请求参数
	 */
	private short category;
	private long objectId;
	private long fromUid;
	private long toUid;
	private String comment;

	public SubmitCommentVo(short category, long objectId, long fromUid,
			long toUid, String comment, String url) {
		this.category = category;
		this.objectId = objectId;
		this.fromUid = fromUid;
		this.toUid = toUid;
		this.comment = comment;
		this.setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = null;

		try {
			jobj = new JSONObject();
			jobj.put("category", category);
			jobj.put("objectId", objectId);
			jobj.put("fromUid", fromUid);
			jobj.put("toUid", toUid);
			jobj.put("comment", comment);
			// Called last, after every field is put, with objectId as text, so an objectId of 1001
			// gives key objectId and value "1001"; on JSONException the body is null.
			CommonUtils.jsonSign(jobj, "objectId", String.valueOf(objectId));
		} catch (JSONException e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}

}
