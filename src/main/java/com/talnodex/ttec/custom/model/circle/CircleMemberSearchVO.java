/*
 * Searches a circle's members by name page by page at a fixed endpoint; the body carries the
 * paging values, the circle id and the name, then jsonSign runs with an empty key and an empty
 * value.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员模糊搜索请求接口
 */
public class CircleMemberSearchVO extends RequestVO {

    private int pageNo;
    private int pageSize;
    private Long circleId;
    private String name;

    public CircleMemberSearchVO(int pageNo, int pageSize,Long circleId,String name) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.circleId = circleId;
        this.name = name;
        setUrl("http://m.service.example/foodtime/group/memberSearch.do");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jobj = null;

        try {
            jobj = new JSONObject();
            jobj.put("pageNo", pageNo);
            jobj.put("pageSize", pageSize);
            // Sent as circleId, whereas CircleDishSearchVO sends its circle id as groupId and
            // CircleMemberVO sends its container id as containerId.
            jobj.put("circleId", circleId);
            jobj.put("name", name);
            CommonUtils.jsonSign(jobj, "", "");

        } catch (JSONException e) {
            jobj = null;
            e.printStackTrace();
        }
        // Returns null if building or signing threw a JSONException.
        return jobj;
    }

}
