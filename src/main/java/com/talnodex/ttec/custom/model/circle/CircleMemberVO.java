/*
 * Lists the users of a container a page at a time from a fixed endpoint, sending ctype and name
 * along with the paging values.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子成员请求接口
 */
public class CircleMemberVO extends RequestVO {

	private int pageNo;
	private int pageSize;
	private Long containerId;
	private int ctype;
	private String name;

	public CircleMemberVO(int pageNo, int pageSize, Long containerId,
			int ctype, String name) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.containerId = containerId;
		this.ctype = ctype;
		this.name = name;
		setUrl("http://m.service.example/foodtime/contuser/queryContainerUsers");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jobj = null;

		try {
			jobj = new JSONObject();
			jobj.put("pageNo", pageNo);
			jobj.put("pageSize", pageSize);
			jobj.put("containerId", containerId);
			jobj.put("ctype", ctype);
			// Uses the same five keys as CircleInviteMemberByNameVO but is sent to a different
			// fixed endpoint.
			jobj.put("name", name);
			// Signing comes after all puts, with an empty key and an empty value; on JSONException
			// the stack trace is printed and null is returned.
			CommonUtils.jsonSign(jobj, "", "");

		} catch (JSONException e) {
			jobj = null;
			e.printStackTrace();
		}
		return jobj;
	}

}
