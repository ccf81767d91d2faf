/*
 * Builds the JSON body for a request that sends a phone number and a new password to a
 * caller-given URL, then passes the phone number to CommonUtils.jsonSign under the key mobile.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordVo extends RequestVO {

	/**
	 * 请求参数
	 */
	private String phone;
	private String password;

	public ResetPasswordVo(String phone, String password, String url) {
		this.phone = phone;
		this.password = password;
		this.setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = null;

		try {
			jobj = new JSONObject();
			jobj.put("mobile", phone);
			jobj.put("passWord", password);
			// Runs after both puts, so jsonSign gets the finished object; the phone number appears
			// both as the mobile field and as the value paired with that key name.
			CommonUtils.jsonSign(jobj, "mobile", phone);
		} catch (JSONException e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}
}
