/*
 * Builds a signed body holding one menu id, for an endpoint fixed at construction.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: DeleteMenuVO <br/>
 * Reason:删除菜菜VO. <br/>
 */
public class DeleteMenuVO extends RequestVO {

	private Long id;

	public DeleteMenuVO(Long id) {
		this.id = id;
		setUrl("http://m.service.example/foodtime/menu/delMenu");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("id", id);
			// Because id is a Long, String.valueOf turns a null id into the text "null" for the
			// signer, while put has already left the key out of the body.
			CommonUtils.jsonSign(jsonObject, "id", String.valueOf(id));
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

}
