/*
 * Request object for a dish detail query, keeping a user id, a dish id and a URL; toJsonObject
 * writes both ids into one JSON body.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DishDetailVo extends RequestVO {
	private long userId;
	private long id;

	public DishDetailVo(long userId, long id, String url) {
		this.userId = userId;
		this.id = id;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("userId", userId);
			jo.put("id", id);
			// Only userId goes to CommonUtils.jsonSign; id is written to the body but not passed
			// to the call.
			CommonUtils.jsonSign(jo, "userId", String.valueOf(userId));
		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}
		return jo;
	}
}
