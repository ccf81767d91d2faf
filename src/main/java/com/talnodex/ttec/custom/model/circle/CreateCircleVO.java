/*
 * Wraps a JSONObject the caller has already built and sets a fixed endpoint in the constructor;
 * toJsonObject returns that same instance unchanged and does not sign it.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import org.json.JSONObject;

/**
 * 
 * ClassName: CreateCircleVO <br/>
 * Reason:创建饭圈Model. <br/>
 */
public class CreateCircleVO extends RequestVO{
	
	private JSONObject jsonObject;
	
	public CreateCircleVO(JSONObject jsonObject){
		this.jsonObject = jsonObject;
		setUrl("http://m.service.example/foodtime/group/modifyGroup");
	}

	@Override
	public JSONObject toJsonObject() {		
		return jsonObject;
	}
	
}
