/*
 * Sets whether a cookbook entry is recommended, sending its id and the isRecommend flag to a fixed
 * endpoint.
 */
package com.talnodex.ttec.custom.model.circle;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleDishRecommendVO extends RequestVO {

    private Long containerId;
    private int ctype;
    private Long id;
    private Boolean isRecommend;

    public CircleDishRecommendVO(Long containerId,int ctype,Long id,Boolean isRecommend) {
        this.containerId = containerId;
        this.ctype = ctype;
        this.id = id;
        this.isRecommend = isRecommend;
        setUrl("http://m.service.example/foodtime/groupCookbook/recommendCookbook");
    }

    @Override
    public JSONObject toJsonObject() {

        JSONObject jobj = null;

        try {
            jobj = new JSONObject();
            jobj.put("id", id);
            // The flag is a boxed Boolean, so it goes through put's Object overload and a true
            // value is written as JSON true.
            jobj.put("isRecommend", isRecommend);
            // Runs after both fields are in place, with an empty key and an empty value.
            CommonUtils.jsonSign(jobj,"","");

        } catch (JSONException e) {
            jobj = null;
            e.printStackTrace();
        }
        return jobj;
    }

}
