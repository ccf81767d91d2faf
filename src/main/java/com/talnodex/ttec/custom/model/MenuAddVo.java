/*
 * Passes a caller-built JSON object through as the body for the given URL, adding nothing and
 * calling no signing helper.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import org.json.JSONObject;

public class MenuAddVo extends RequestVO {

	/**
	 * Stored by reference, so later changes by the caller show up in what toJsonObject returns.
	 */
	private JSONObject jsonObject;

	/**
	 * 新增菜谱
	 * 
	 * @param jsonObject
	 * @param url
	 */
	public MenuAddVo(JSONObject jsonObject, String url) {
		this.jsonObject = jsonObject;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		return jsonObject;
	}
}
