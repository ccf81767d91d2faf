/*
 * Builds a registration request body from the phone, verification code, invite number, login name,
 * register type and password. The phone string is passed to jsonSign.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVo extends RequestVO {
	/**
	 * The constructor takes five Strings in a row, so swapping two of them compiles and sends the
	 * values under the wrong keys.
	 */
	private String phone, verifyCode, inviteNum, username, password;
	private int registerType;

	/**
	 * 注册
	 * 
	 * @param phone
	 * @param verifyCode
	 * @param inviteNum
	 * @param username
	 * @param password
	 * @param registerType
	 * @param url
	 */
	public RegisterVo(String phone, String verifyCode, String inviteNum, String username, String password,
			int registerType, String url) {
		this.phone = phone;
		this.verifyCode = verifyCode;
		this.inviteNum = inviteNum;
		this.username = username;
		this.registerType = registerType;
		this.password = password;
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;

		try {
			jo = new JSONObject();
			jo.put("mobile", phone);
			jo.put("verifyCode", verifyCode);
			jo.put("inviteNum", inviteNum);
			// The username is written under loginName and the password under passWord.
			jo.put("loginName", username);
			jo.put("registerType", registerType);
			jo.put("passWord", password);

			// The phone is passed as is, as in LoginVo, rather than as a converted number.
			CommonUtils.jsonSign(jo, "mobile", phone);
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException makes the method return null instead of a partly filled body.
			jo = null;
		}
		return jo;
	}

}
