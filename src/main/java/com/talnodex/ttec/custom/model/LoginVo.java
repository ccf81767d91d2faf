/*
 * Builds a login request body: the mobile number and password are written as mobile and passWord,
 * and the phone string itself is passed to jsonSign.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVo extends RequestVO {
	private String phone;
	private String password;

	private String signName, sign;

	/**
	 * 登录
	 * 
	 * @param phone
	 * @param password
	 * @param url
	 */
	public LoginVo(String phone, String password, String url) {
		this.phone = phone;
		this.password = password;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("mobile", phone);
			jo.put("passWord", password);
			// Unlike the id-based requests, the value given to jsonSign is the phone string
			// itself, with no conversion.
			CommonUtils.jsonSign(jo, "mobile", phone);
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException makes the method return null.
			jo = null;
		}
		return jo;
	}
}
