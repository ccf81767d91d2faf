/*
 * Sends a phone number with its verification code, an invite number and a request type to a
 * caller-given URL, then signs on the phone number.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneVo extends RequestVO {

	/**
	 * 请求参数
	 */
	private String phone;
	private String verifyCode;
	private String inviteNum;
	private int requestType;

	public VerifyPhoneVo(String phone, String verifyCode, String inviteNum,
			int requestType, String url) {
		this.phone = phone;
		this.verifyCode = verifyCode;
		this.inviteNum = inviteNum;
		this.requestType = requestType;
		this.setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = null;

		try {
			jobj = new JSONObject();
			jobj.put("mobile", phone);
			jobj.put("verifyCode", verifyCode);
			jobj.put("inviteNum", inviteNum);
			// requestType goes out as a plain int; the phone number is sent under mobile, the same
			// key name that is handed to jsonSign with its value.
			jobj.put("requestType", requestType);
			CommonUtils.jsonSign(jobj, "mobile", phone);
		} catch (JSONException e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}
}
