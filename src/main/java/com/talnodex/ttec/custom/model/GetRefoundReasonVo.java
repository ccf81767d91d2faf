/*
 * Builds a refund-types request with an empty body, sent to a URL fixed in the constructor; the
 * new object goes straight to jsonSign.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONObject;

public class GetRefoundReasonVo extends RequestVO {

	public GetRefoundReasonVo() {
		setUrl("http://m.service.example/foodtime/dictionary/getRefundType");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			CommonUtils.jsonSign(jo, "", "");
		} catch (Exception e) {
			e.printStackTrace();
			jo = null;
		}
		return jo;
	}
}
