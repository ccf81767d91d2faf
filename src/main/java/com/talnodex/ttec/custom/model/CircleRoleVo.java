/*
 * Wraps a user id in a one-field JSON body for the caller's URL, passing the same id to jsonSign
 * as a string.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleRoleVo extends RequestVO {

	private long userId;

	public CircleRoleVo(long userId, String url) {
		this.userId = userId;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;

		try {
			jo = new JSONObject();
			jo.put("userId", userId);
			CommonUtils.jsonSign(jo, "userId", String.valueOf(userId));
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException yields null rather than a half-built object.
			jo = null;
		}

		return jo;
	}
}
