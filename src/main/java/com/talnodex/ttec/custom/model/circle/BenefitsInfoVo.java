/*
 * Asks a caller-given URL about one object by its id; toJsonObject sends it under the key id and
 * signs on that key.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BenefitsInfoVo extends RequestVO {

	/**
	 * 请求参数
	 */
	private long objectId;

	public BenefitsInfoVo(long objectId, String url) {
		this.objectId = objectId;
		this.setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = null;

		try {
			jobj = new JSONObject();
			jobj.put("id", objectId);
			// String.valueOf turns the long into text, so 15 is passed to jsonSign as "15" while
			// the body keeps the number.
			CommonUtils.jsonSign(jobj, "id", String.valueOf(objectId));
		} catch (JSONException e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}
}
