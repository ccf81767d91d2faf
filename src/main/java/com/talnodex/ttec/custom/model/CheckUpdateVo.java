/*
 * Builds a version-check request whose only field is the version name passed in. The URL is fixed
 * in the constructor rather than supplied by the caller.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateVo extends RequestVO {

	private String versionName;

	/**
	 * 检查是否更新
	 * 
	 * @param versionName
	 */
	public CheckUpdateVo(String versionName) {
		this.versionName = versionName;
		setUrl("http://m.service.example/foodtime/app/checkVersion");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("versionName", versionName);
			// Unlike the id-based requests, jsonSign gets empty key and value strings here.
			CommonUtils.jsonSign(jo, "", "");
		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}
		return jo;
	}
}
