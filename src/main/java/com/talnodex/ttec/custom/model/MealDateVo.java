/*
 * Builds a paged list request keyed by uid, putting uid, page number and page size into the body
 * for the caller's URL.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MealDateVo extends RequestVO {
	/**
	 * Written under uid rather than userId as in MealVo; the same key goes to jsonSign.
	 */
	private long uid;
	private int pageNo;
	private int pageSize;

	/**
	 * 获取熟男熟女列表
	 * 
	 * @param uid
	 * @param pageNo
	 * @param pageSize
	 * @param url
	 */
	public MealDateVo(long uid, int pageNo, int pageSize, String url) {
		this.uid = uid;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;

		try {
			jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("pageNo", pageNo);
			jo.put("pageSize", pageSize);
			CommonUtils.jsonSign(jo, "uid", String.valueOf(uid));
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns null on a JSONException.
			jo = null;
		}
		return jo;
	}
}
