/*
 * Lists a group's cookbook entries page by page from a fixed endpoint.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleDishVO extends RequestVO {

    private int pageNo;
    private int pageSize;
    private Long groupId;

    public CircleDishVO(int pageNo, int pageSize,Long groupId) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.groupId = groupId;
        setUrl("http://m.service.example/foodtime/groupCookbook/getCookbookList");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jobj = null;

        try {
            jobj = new JSONObject();
            // pageNo and pageSize go into the body exactly as given; no range check is made here.
            jobj.put("pageNo", pageNo);
            jobj.put("pageSize", pageSize);
            jobj.put("groupId", groupId);
            // Signs with an empty key and an empty value after all three fields are set.
            CommonUtils.jsonSign(jobj, "", "");

        } catch (JSONException e) {
            jobj = null;
            e.printStackTrace();
        }
        return jobj;
    }

}
