/*
 * Builds a like request with the same fields as EvaluateVo minus the level: category, sender user
 * id and object id, sent to the caller's URL.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FavorVo extends RequestVO {
	/**
	 * Written to the body as is; nothing here limits its values.
	 */
	private short category;
	private long userId;
	private long objectId;

	/**
	 * 点赞
	 * 
	 * @param category
	 * @param userId
	 * @param objectId
	 * @param url
	 */
	public FavorVo(short category, long userId, long objectId, String url) {
		this.category = category;
		this.userId = userId;
		this.objectId = objectId;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;

		try {
			jo = new JSONObject();
			jo.put("category", category);
			jo.put("fromUid", userId);
			jo.put("objectId", objectId);
			// jsonSign receives the fromUid key and the user id as a decimal string, so 42 becomes
			// "42".
			CommonUtils.jsonSign(jo, "fromUid", String.valueOf(userId));
		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}
		return jo;
	}
}
