/*
 * Requests a group's activity detail from a fixed endpoint, sending only the group id.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleHomeDetailVO extends RequestVO {

    private Long groupId;

    public CircleHomeDetailVO(Long groupId) {
        this.groupId = groupId;
        setUrl("http://m.service.example/foodtime/groupDetail/getGroupActi");
    }

    @Override
    public JSONObject toJsonObject() {

        JSONObject jobj = null;

        try {
            jobj = new JSONObject();
            // The key here is groupId, while CircleDetailVO sends its group id as id; both sign
            // with an empty key and an empty value.
            jobj.put("groupId", groupId);
            CommonUtils.jsonSign(jobj,"","");

        } catch (JSONException e) {
            jobj = null;
            e.printStackTrace();
        }
        return jobj;
    }

}
