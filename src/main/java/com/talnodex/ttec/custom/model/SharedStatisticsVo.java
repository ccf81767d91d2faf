/*
 * Reports that an item was shared to a caller-given URL, giving its content category and object
 * id; the three constants are the category codes callers pass in.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedStatisticsVo extends RequestVO {
	// 分享到圈子的内容的类型
    public static final short COOKBOOK = 1; // 菜谱
    public static final short FANFAN = 2; // 饭饭
    public static final short COMMODITY = 3; // 商品

	/**
	 * 请求参数
	 */
	private short category;
	private long objectId;

	public SharedStatisticsVo(short category, long objectId, String url) {
		this.category = category;
		this.objectId = objectId;
		this.setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = null;

		try {
			jobj = new JSONObject();
			// The short widens to put's int overload, so COMMODITY goes out as the number 3.
			jobj.put("category", category);
			jobj.put("objectId", objectId);
			// Signs on objectId as text, not on category.
			CommonUtils.jsonSign(jobj, "objectId", String.valueOf(objectId));
		} catch (JSONException e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}
}
