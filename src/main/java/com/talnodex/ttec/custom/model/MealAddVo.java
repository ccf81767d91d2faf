/*
 * Sends a caller-built JSON object as the body without changes and does not call jsonSign, so the
 * content comes entirely from the caller.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import org.json.JSONObject;

public class MealAddVo extends RequestVO {

	private JSONObject jsonObject;

	/**
	 * 新增熟男熟女
	 * @param jsonObject
	 * @param url
	 */
	public MealAddVo(JSONObject jsonObject, String url) {
		this.jsonObject = jsonObject;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		return jsonObject;
	}
}
