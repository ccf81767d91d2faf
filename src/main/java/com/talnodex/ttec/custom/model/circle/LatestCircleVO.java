/*
 * Paged request body for an endpoint set at construction. pageNo, pageSize and isAll go in
 * unchanged, then the filled object goes to CommonUtils.jsonSign with empty strings.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: LatestCircleVO <br/>
 * Reason:最新饭圈VO. <br/>
 */
public class LatestCircleVO extends RequestVO{
	
	private int pageNo;
	private int pageSize;
	private String isAll;
	
	public LatestCircleVO(int pageNo, int pageSize, String isAll){
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.isAll = isAll;
		setUrl("http://m.service.example/foodtime/group/queryNewGroups");
	}
	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			jsonObject.put("isAll", isAll);
			CommonUtils.jsonSign(jsonObject, "", "");
		} catch (JSONException e) {
			e.printStackTrace();
			// If anything in the try block throws JSONException, the method returns null, so a
			// caller must check before sending.
			jsonObject = null;
		}
		return jsonObject;
	}
	
	
}
