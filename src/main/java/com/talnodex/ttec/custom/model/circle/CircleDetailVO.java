/*
 * Fetches one group's details from a fixed endpoint, sending the group id under the key id.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailVO extends RequestVO {

    private Long groupId;

    public CircleDetailVO(Long groupId) {
        this.groupId = groupId;
        setUrl("http://m.service.example/foodtime/group/queryGroupDetail");
    }

    @Override
    public JSONObject toJsonObject() {

        JSONObject jobj = null;

        try {
            jobj = new JSONObject();
            jobj.put("id", groupId);
            // Empty key and value go to jsonSign, so the id is not passed to it separately; on
            // JSONException the method returns null.
            CommonUtils.jsonSign(jobj,"","");

        } catch (JSONException e) {
            jobj = null;
            e.printStackTrace();
        }
        return jobj;
    }

}
