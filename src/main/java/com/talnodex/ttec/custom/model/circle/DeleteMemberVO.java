/*
 * Sends a container id, a ctype and a member id to an endpoint that the constructor sets.
 * toJsonObject builds a new object on each call, puts the three fields, then passes it to
 * CommonUtils.jsonSign with empty strings.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: DeleteMemberVO <br/>
 * Reason:删除饭圈成员VO. <br/>
 */
public class DeleteMemberVO extends RequestVO{
	
	private Long containerId;
	private int ctype;
	private Long memberId;
	
	public DeleteMemberVO(Long containerId, int ctype, Long memberId){
		this.containerId = containerId;
		this.ctype = ctype;
		this.memberId = memberId;
		setUrl("http://m.service.example/foodtime/contuser/delMember");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// In org.json, putting a null value removes the key, so a null containerId or memberId
			// leaves that field out of the body.
			jsonObject.put("containerId", containerId);
			jsonObject.put("ctype", ctype);
			jsonObject.put("memberId", memberId);
			CommonUtils.jsonSign(jsonObject, "", "");
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}
