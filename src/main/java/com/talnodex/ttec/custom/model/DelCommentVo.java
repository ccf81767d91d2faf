/*
 * Request object for deleting a comment: it keeps an id and a URL, and builds a JSON body holding
 * the id, which it also passes to CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DelCommentVo extends RequestVO {
	private long id;

	/**
	 * 删除评论
	 * 
	 * @param id
	 * @param url
	 */
	public DelCommentVo(long id, String url) {
		this.id = id;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;

		try {
			jo = new JSONObject();
			jo.put("id", id);
			CommonUtils.jsonSign(jo, "id", String.valueOf(id));
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException the half-built object is dropped, so callers get null and must
			// check for it.
			jo = null;
		}
		return jo;
	}
}
