/*
 * Builds a paged goods search by name against one fixed endpoint set in the constructor, so
 * callers supply only the page number, page size and name.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsVO extends RequestVO {

	/**
	 * 请求参数
	 */
	private int pageNo;
	private int pageSize;
	private String name;

	public SearchGoodsVO(int pageNo, int pageSize, String name) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.name = name;
		this.setUrl("http://m.service.example/foodtime/good/searchGoodByName");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = null;

		try {
			jobj = new JSONObject();
			jobj.put("pageNo", pageNo);
			jobj.put("pageSize", pageSize);
			jobj.put("name", name);
			// Unlike the requests that sign on a field, this one passes empty strings to jsonSign
			// for both the key and the value.
			CommonUtils.jsonSign(jobj, "", "");
		} catch (JSONException e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}
}
