/*
 * Quit-group body: the circle id is sent under the key "containerId" along with ctype, and the
 * filled object goes to CommonUtils.jsonSign with empty strings. The endpoint is fixed at
 * construction.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: SignOutCircleVO <br/>
 * Reason:退出饭圈VO. <br/>
 */
public class SignOutCircleVO extends RequestVO {
	
	private Long circleId;
	private int ctype;
	
	public SignOutCircleVO(Long circleId, int ctype){
		this.circleId = circleId;
		this.ctype = ctype;
		setUrl("http://m.service.example/foodtime/contuser/quitGroup.do");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("containerId", circleId);
			jsonObject.put("ctype", ctype);
			CommonUtils.jsonSign(jsonObject, "", "");
		} catch (JSONException e) {
			e.printStackTrace();
			// On JSONException the method returns null, so callers get null and never a partial
			// object.
			jsonObject = null;
		}
		return jsonObject;

	}
}
