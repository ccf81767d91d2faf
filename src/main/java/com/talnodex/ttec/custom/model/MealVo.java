/*
 * Builds a paged list request like MealDateVo, except that the user id is stored under userId.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MealVo extends RequestVO {
	private long userId;
	private int pageNo;
	private int pageSize;

	/**
	 * 获取熟男熟女列表
	 * 
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 * @param url
	 */
	public MealVo(long userId, int pageNo, int pageSize, String url) {
		this.userId = userId;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;

		try {
			jo = new JSONObject();
			jo.put("userId", userId);
			jo.put("pageNo", pageNo);
			jo.put("pageSize", pageSize);
			// With userId 3, pageNo 1 and pageSize 20, the body holds those three fields and the
			// call is jsonSign(jo, "userId", "3").
			CommonUtils.jsonSign(jo, "userId", String.valueOf(userId));
		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}
		return jo;
	}
}
