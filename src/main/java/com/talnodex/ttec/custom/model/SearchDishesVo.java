/*
 * Holds a paged dish search by keyword for one user, posted to a caller-given URL; toJsonObject
 * writes the four fields and then signs on the user id.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDishesVo extends RequestVO {
	/**
	 * 请求参数
	 */
	private long userId;
	private String keyword;
	private int pageNo;
	private int pageSize;

	public SearchDishesVo(long userId, String keyword, int pageNo,
			int pageSize, String url) {
		this.userId = userId;
		this.keyword = keyword;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = null;

		try {
			jobj = new JSONObject();
			jobj.put("userId", userId);
			jobj.put("keyword", keyword);
			jobj.put("pageNo", pageNo);
			jobj.put("pageSize", pageSize);
			// The id is turned into text for jsonSign, so a userId of 42 is passed as key userId
			// with value "42", while the body keeps it as the number 42.
			CommonUtils.jsonSign(jobj, "userId", String.valueOf(userId));
		} catch (JSONException e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}

}
