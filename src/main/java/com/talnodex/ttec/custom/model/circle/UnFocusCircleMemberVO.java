/*
 * One member id is put into a new object and passed to CommonUtils.jsonSign with empty strings,
 * for an endpoint fixed in the constructor.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: UnFocusCircleMemberVO <br/>
 * Reason:取消关注饭圈成员VO. <br/>
 */
public class UnFocusCircleMemberVO extends RequestVO {
	
	private Long memberId;
	
	public UnFocusCircleMemberVO(Long memberId){
		this.memberId = memberId;
		setUrl("http://m.service.example/foodtime/userrelationship/unfocusMember.do");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// A null memberId leaves the key out, since org.json removes any key that is put with
			// null.
			jsonObject.put("memberId", memberId);
			CommonUtils.jsonSign(jsonObject, "", "");
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}
