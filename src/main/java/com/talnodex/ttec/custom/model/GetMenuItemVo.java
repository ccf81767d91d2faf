/*
 * Builds a paged menu request filtered by a cuisine id: the user id, cuisine id, page number and
 * page size go into the body.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMenuItemVo extends RequestVO {
	private long userId;
	/**
	 * Sent as cuisId; only the user id, not this id, is passed to jsonSign.
	 */
	private long cuisId;
	private int pageNo;
	private int pageSize;

	/**
	 * 获取菜单项，按菜系
	 * @param userId
	 * @param cuisId
	 * @param pageNo
	 * @param pageSize
	 * @param url
	 */
	public GetMenuItemVo(long userId, long cuisId, int pageNo, int pageSize,
			String url) {
		this.userId = userId;
		this.cuisId = cuisId;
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
			jo.put("cuisId", cuisId);
			jo.put("pageNo", pageNo);
			jo.put("pageSize", pageSize);
			// With userId 5 the call gets "userId" and "5".
			CommonUtils.jsonSign(jo, "userId", String.valueOf(userId));

		} catch (JSONException e) {
			e.printStackTrace();
			// Returns null instead of a partial body if any put fails.
			jo = null;
		}
		return jo;
	}

}
