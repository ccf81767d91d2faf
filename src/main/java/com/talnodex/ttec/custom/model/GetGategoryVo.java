/*
 * Builds a request whose only field is the session id. The id is read from the ConfigInfo
 * singleton when toJsonObject runs, not at construction.
 */
package com.talnodex.ttec.custom.model;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.ConfigInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGategoryVo extends RequestVO {

	public GetGategoryVo(String url) {
		setUrl(url);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			// No jsonSign call is made for this request, unlike most of the other request classes.
			jo.put("sessionId",ConfigInfo.getInstance().getSessionId());
		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}
		return jo;
	}
}
