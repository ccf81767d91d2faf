/*
 * Request body with a user id and an ac id, sent to whatever url the caller passes in.
 * toJsonObject puts both fields, then signs with the key "userId" and the user id as decimal text;
 * for example, 42 becomes "42".
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: FightBenefitsVo <br/>
 * Reason:领取战果VO. <br/>
 */
public class FightBenefitsVo extends RequestVO{
	private long userId;
	private long acId;
	
	public FightBenefitsVo(long userId,long acId, String url){
		this.userId = userId;
		this.acId = acId;
		setUrl(url);
	}
	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("acId", acId);
			CommonUtils.jsonSign(jsonObject, "userId", String.valueOf(userId));
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}
