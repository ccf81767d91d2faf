/*
 * Sends a single ctype value to one fixed endpoint set in the constructor, then calls jsonSign
 * with an empty key and an empty value.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlVO extends RequestVO {

	/**
	 * 请求参数
	 */
	private int ctype;


	public UrlVO(int ctype) {
		this.ctype = ctype;
		this.setUrl("http://m.service.example/foodtime/contuser/delMember");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = null;

		try {
			jobj = new JSONObject();
			// ctype is the only field put into the body before jsonSign runs.
			jobj.put("ctype", ctype);
			CommonUtils.jsonSign(jobj, "", "");
		} catch (JSONException e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}
}
