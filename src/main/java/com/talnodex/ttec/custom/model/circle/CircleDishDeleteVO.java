/*
 * Deletes one cookbook entry in a group through a fixed endpoint; the body holds only the entry
 * id.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleDishDeleteVO extends RequestVO {

    private Long circleId;
    private int ctype;
    private Long id;

    public CircleDishDeleteVO(Long circleId,int ctype,Long id) {
        this.circleId = circleId;
        this.ctype = ctype;
        this.id = id;
        setUrl("http://m.service.example/foodtime/groupCookbook/delCookbook");
    }

    @Override
    public JSONObject toJsonObject() {

        JSONObject jobj = null;

        try {
            jobj = new JSONObject();
            // id is a boxed Long and goes through put's Object overload.
            jobj.put("id", id);
            // Signs with an empty key and an empty value; a JSONException from either step makes
            // the method return null.
            CommonUtils.jsonSign(jobj,"","");

        } catch (JSONException e) {
            jobj = null;
            e.printStackTrace();
        }
        return jobj;
    }

}
