/*
 * Builds a request body for collecting an item: the category, user id and object id become JSON
 * fields, and the user id is also passed to jsonSign.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectVo extends RequestVO {
	/**
	 * Category codes for the first constructor argument; the constructor does not check that the
	 * value is one of them.
	 */
	public static final short COOKBOOK = 1;
	public static final short FANFAN = 2;
	public static final short COMMODITY = 3;

	private short category;
	private long userId;
	private long objectId;

	/**
	 * 收藏
	 * 
	 * @param category
	 * @param userId
	 * @param objectId
	 * @param url
	 */
	public CollectVo(short category, long userId, long objectId, String url) {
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
			// The user id is stored under the key uid, and jsonSign below is given that same key
			// name.
			jo.put("uid", userId);
			jo.put("objectId", objectId);
			CommonUtils.jsonSign(jo, "uid", String.valueOf(userId));
		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}
		return jo;
	}
}
