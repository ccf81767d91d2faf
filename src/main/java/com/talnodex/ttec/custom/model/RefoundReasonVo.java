/*
 * Submits a refund application using a caller-built JSON object and a fixed URL. toJsonObject
 * passes that object to jsonSign with an empty key and value, then returns it.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONObject;

public class RefoundReasonVo extends RequestVO {
	private JSONObject data;

	public RefoundReasonVo(JSONObject data) {
		this.data = data;
		setUrl("http://m.service.example/foodtime/order/applyRefund");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject data;
		try {
			CommonUtils.jsonSign(this.data, "", "");
			// Returns the stored object itself, so each call to toJsonObject passes the same
			// instance to jsonSign again.
			data = this.data;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception yields null, but this.data is left in place.
			data = null;
		}

		return data;
	}
}
