/*
 * Wraps a JSON body the caller has already built and returns it unchanged for a fixed endpoint;
 * toJsonObject does no signing itself.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import org.json.JSONObject;

/**
 * 功能 申请参加活动
 */
public class ApplyCircleActiveVO extends RequestVO {

	public ApplyCircleActiveVO(JSONObject jobj) {
		this.jsonObject = jobj;
		this.setUrl("http://m.service.example/foodtime/activity/applyActivity");
	}

	private JSONObject jsonObject;

	@Override
	public JSONObject toJsonObject() {
		// Returns the very object given to the constructor, not a copy.
		return jsonObject;
	}

}
