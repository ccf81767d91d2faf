/*
 * Searches a group's cookbook entries by name and type, one page at a time, at a fixed endpoint.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleDishSearchVO extends RequestVO {


    private int pageNo;
    private int pageSize;
    private Long circleId;
    private int type;
    private String name;

    public CircleDishSearchVO(int pageNo, int pageSize,Long circleId,int type,String name) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.circleId = circleId;
        this.type = type;
        this.name = name;
        setUrl("http://m.service.example/foodtime/groupCookbook/searchCookbookList.do");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jobj = null;

        try {
            jobj = new JSONObject();
            jobj.put("pageNo", pageNo);
            jobj.put("pageSize", pageSize);
            // The circleId field is sent under the key groupId, so the key the server sees differs
            // from the field name.
            jobj.put("groupId", circleId);
            jobj.put("type", type);
            jobj.put("name", name);
            // jsonSign runs last with an empty key and an empty value; a JSONException from any
            // put or from signing turns the whole body into null.
            CommonUtils.jsonSign(jobj, "", "");

        } catch (JSONException e) {
            jobj = null;
            e.printStackTrace();
        }
        return jobj;
    }

}
