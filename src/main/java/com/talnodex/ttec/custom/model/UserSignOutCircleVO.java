/*
 * Builds a logout request with a fixed endpoint and no fields of its own; toJsonObject passes an
 * empty object to jsonSign with an empty key and an empty value.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignOutCircleVO extends RequestVO {

	public UserSignOutCircleVO() {
		this.setUrl("http://m.service.example/foodtime/user/logout");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = null;

		try {
			jobj = new JSONObject();
			// Nothing is put into the object here, so any content the body has comes from
			// jsonSign.
			CommonUtils.jsonSign(jobj, "", "");

		} catch (JSONException e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}

}
