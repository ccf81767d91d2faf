/*
 * Builds a delete request for one activity at a fixed endpoint; the body carries only the activity
 * id, under the key id.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleActivityDeleteVO extends RequestVO {

    private Long circleId;
    private int ctype;
    private Long activityId;


    public CircleActivityDeleteVO(Long circleId, int ctype,Long activityId) {
        this.circleId = circleId;
        this.ctype = ctype;
        this.activityId = activityId;
        setUrl("http://m.service.example/foodtime/activity/delActivity");
    }

    @Override
    public JSONObject toJsonObject() {

        JSONObject jobj = null;

        try {
            jobj = new JSONObject();
            jobj.put("id", activityId);
            // jsonSign gets an empty key and an empty value, so the id is not passed to it
            // separately; any JSONException yields a null body.
            CommonUtils.jsonSign(jobj,"","");

        } catch (JSONException e) {
            jobj = null;
            e.printStackTrace();
        }
        return jobj;
    }

}
