/*
 * Requests one page of a container's activities from a fixed endpoint, sending page number, page
 * size and container id, then calling jsonSign with an empty key and an empty value.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleActivityVO extends RequestVO {

    private int pageNo;
    private int pageSize;
    private Long containerId;

    public CircleActivityVO(int pageNo, int pageSize, Long containerId) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.containerId = containerId;
        setUrl("http://m.service.example/foodtime/activity/getGroupActivities");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jobj = null;

        try {
            jobj = new JSONObject();
            jobj.put("pageNo", pageNo);
            jobj.put("pageSize", pageSize);
            // containerId is a boxed Long and goes through put's Object overload, while pageNo and
            // pageSize go through its int overload.
            jobj.put("containerId", containerId);
            CommonUtils.jsonSign(jobj, "", "");

        } catch (JSONException e) {
            jobj = null;
            e.printStackTrace();
        }
        return jobj;
    }

}
