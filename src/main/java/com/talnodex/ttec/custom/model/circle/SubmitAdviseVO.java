/*
 * Suggestion body for a fixed endpoint, carrying content, a description and the user id.
 * toJsonObject puts them, then signs with the key "uid" and the user id as text.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: SubmitAdviseVO <br/>
 * Reason:提交建议VO. <br/>
 */
public class SubmitAdviseVO extends RequestVO {

	private String content;
	private String description;
	private long userId;
	
	public SubmitAdviseVO(long userId, String content, String description){
		this.content = content;
		this.description = description;
		this.userId = userId;
		setUrl("http://m.service.example/foodtime/suggest/addSuggest");
	}
	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// The user id is stored as userId but sent under "uid", the same key name that is
			// passed to jsonSign below.
			jsonObject.put("uid", userId);
			jsonObject.put("content", content);
			jsonObject.put("description", description);
			CommonUtils.jsonSign(jsonObject, "uid", String.valueOf(userId));
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}
