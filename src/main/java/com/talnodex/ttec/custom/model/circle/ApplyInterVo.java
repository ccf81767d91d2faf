/*
 * Builds a request to join an activity within a group, posted to a caller-given URL.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参加活动请求参数
 */
public class ApplyInterVo extends RequestVO {

	public ApplyInterVo(long objectId, long groupId, String url) {
		this.objectId = objectId;
		this.groupId = groupId;
		this.setUrl(url);
	}

	private long objectId;
	private long groupId;

	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = null;

		try {
			jobj = new JSONObject();
			// The field named objectId is sent under the key activityId, and that key with the id
			// as text is given to jsonSign, so an objectId of 7 yields activityId and "7".
			jobj.put("activityId", objectId);
			jobj.put("groupId", groupId);
			CommonUtils.jsonSign(jobj, "activityId", String.valueOf(objectId));
		} catch (JSONException e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}

}
