/*
 * Search body for a fixed endpoint: the page number, page size and name text go into a new object,
 * which is then passed to CommonUtils.jsonSign with empty strings.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: SearchCircleVO <br/>
 * Reason:搜饭圈VO. <br/>
 */
public class SearchCircleVO extends RequestVO {
	
	private int pageNo;
	private int pageSize;
	private String name;
	
	public SearchCircleVO(int pageNo, int pageSize, String name){
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.name = name;
		setUrl("http://m.service.example/foodtime/group/searchGroups");
	}
	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			// A null name makes org.json leave the "name" key out instead of sending a null value.
			jsonObject.put("name", name);
			CommonUtils.jsonSign(jsonObject, "", "");
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}
