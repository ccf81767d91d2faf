/*
 * Builds the JSON request body for joining an activity from the activity id, group id and URL
 * given at construction.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActivityVo extends RequestVO {
	private long objectId, groupId;

	/**
	 * 报名
	 * 
	 * @param objectId
	 * @param groupId
	 * @param url
	 */
	public ApplyActivityVo(long objectId, long groupId, String url) {
		this.objectId = objectId;
		this.groupId = groupId;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;

		try {
			jo = new JSONObject();
			jo.put("activityId", objectId);
			jo.put("groupId", groupId);
			// Only the activity id, as a string, is handed to jsonSign; the group id goes into the
			// body but not into this call.
			CommonUtils.jsonSign(jo, "activityId", String.valueOf(objectId));
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException the partly filled object is dropped and the method returns null.
			jo = null;
		}
		return jo;
	}
}
