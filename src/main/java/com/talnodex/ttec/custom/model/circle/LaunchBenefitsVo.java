/*
 * Body with an id, a message id and an effect code, sent to a url the caller supplies.
 * toJsonObject puts all three fields, then signs with the key "id" and the id as text.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: LaunchBenefitsVo <br/>
 * Reason:求战果VO. <br/>
 */
public class LaunchBenefitsVo extends RequestVO{
	
	private long id;
	private int effect;
	private long messageId;
	
	public LaunchBenefitsVo (long id, int effect, long messageId, String url){
		this.id = id;
		this.effect = effect;
		this.messageId = messageId;
		setUrl(url);
	};
	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("messageId", messageId);
			// effect is an int that passes through unchanged; nothing here checks its range.
			jsonObject.put("effect", effect);
			CommonUtils.jsonSign(jsonObject, "id", String.valueOf(id));
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}
