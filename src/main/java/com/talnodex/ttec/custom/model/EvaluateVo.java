/*
 * Builds a rating request: the category, the rater's user id, the object id and the rating level
 * go into JSON. The rater id is also passed to jsonSign.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateVo extends RequestVO {
	// 1为菜谱，2为饭饭
	public static final short COOKBOOK = 1;
	public static final short FANFAN = 2;

	/**
	 * Meant to hold COOKBOOK or FANFAN, but any short is accepted and sent as given.
	 */
	private short category;
	private long userId;
	private long objectId;
	private int level;

	/**
	 * 评价
	 * 
	 * @param category
	 * @param userId
	 * @param objectId
	 * @param level
	 * @param url
	 */
	public EvaluateVo(short category, long userId, long objectId, int level, String url) {
		this.category = category;
		this.userId = userId;
		this.objectId = objectId;
		this.level = level;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;

		try {
			jo = new JSONObject();
			jo.put("category", category);
			// The user id is written as fromUid, and jsonSign is then given that same key, so both
			// refer to one field.
			jo.put("fromUid", userId);
			jo.put("objectId", objectId);
			// The level is sent unchanged; no range is enforced here.
			jo.put("level", level);
			CommonUtils.jsonSign(jo, "fromUid", String.valueOf(userId));
		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}
		return jo;
	}
}
