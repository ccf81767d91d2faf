/*
 * Builds a paged comment-list request for one object: category, object id, page number and page
 * size form the body. The object id, not a user id, is passed to jsonSign.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentVo extends RequestVO {

	/** 1为菜谱，2为饭饭 */
	private short category;
	/**
	 * Identifies the commented object; it is written under objId, the same key later named to
	 * jsonSign.
	 */
	private long objId;
	private int pageNo;
	private int pageSize;

	/**
	 * 获取评论列表
	 * 
	 * @param category
	 * @param objId
	 * @param pageNo
	 * @param pageSize
	 * @param url
	 */
	public GetCommentVo(short category, long objId, int pageNo, int pageSize, String url) {
		this.category = category;
		this.objId = objId;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;

		try {
			jo = new JSONObject();
			jo.put("category", category);
			jo.put("objId", objId);
			jo.put("pageNo", pageNo);
			jo.put("pageSize", pageSize);
			// For objId 7 the call receives "objId" and "7".
			CommonUtils.jsonSign(jo, "objId", String.valueOf(objId));
		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}
		return jo;
	}
}
