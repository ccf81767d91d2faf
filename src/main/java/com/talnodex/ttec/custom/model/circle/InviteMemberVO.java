/*
 * Invite body with a container id, an array of ids and a ctype, signed with empty strings, for an
 * endpoint fixed at construction.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: InviteMemberVO <br/>
 * Reason:邀请好友入圈VO. <br/>
 */
public class InviteMemberVO extends RequestVO {

	private Long circleId;
	private JSONArray ids;
	private int ctype;
	
	public InviteMemberVO(Long circleId, JSONArray ids, int ctype){
		this.circleId = circleId;
		this.ids = ids;
		this.ctype = ctype;
		setUrl("http://m.service.example/foodtime/contuser/inviteMembers.do");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// The field is named circleId here but is sent under the key "containerId".
			jsonObject.put("containerId", circleId);
			// The caller's JSONArray is stored by reference and put in as it is, so changing it
			// before toJsonObject changes what is sent.
			jsonObject.put("ids", ids);
			jsonObject.put("ctype", ctype);
			CommonUtils.jsonSign(jsonObject, "", "");
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}
