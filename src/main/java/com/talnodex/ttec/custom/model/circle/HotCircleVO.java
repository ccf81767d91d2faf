/*
 * Paged query body: pageNo, pageSize and isAll are put as given, with no range checks. The object
 * then goes to CommonUtils.jsonSign with empty strings, and the endpoint is fixed in the
 * constructor.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: HotCircleVO <br/>
 * Reason:热门饭圈VO. <br/>
 */
public class HotCircleVO extends RequestVO{

	private int pageNo;
	private int pageSize;
	private String isAll;
	
	public HotCircleVO(int pageNo, int pageSize, String isAll){
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.isAll = isAll;
		setUrl("http://m.service.example/foodtime/group/queryHotGroups");
	}
	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			// isAll is a String; if it is null, org.json drops the key instead of sending a null
			// value.
			jsonObject.put("isAll", isAll);
			CommonUtils.jsonSign(jsonObject, "", "");
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}
