/*
 * Join request body: each toJsonObject call puts the container id and ctype into a new object,
 * then runs CommonUtils.jsonSign on it with empty strings. The endpoint is fixed in the
 * constructor.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: JoinCircleVO <br/>
 * Reason:加入圈子. <br/>
 */
public class JoinCircleVO extends RequestVO{

	private Long containerId;
	private int ctype;
	
	public JoinCircleVO(Long containerId, int ctype){
		this.containerId = containerId;
		this.ctype = ctype;
		setUrl("http://m.service.example/foodtime/contuser/joinGroup.do");
	}
	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("containerId", containerId);
			jsonObject.put("ctype", ctype);
			CommonUtils.jsonSign(jsonObject, "", "");
		} catch (JSONException e) {
			// On JSONException the result is null, so callers must check before sending.
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}
