/*
 * Request to delCookbook that deletes one cookbook by id. toJsonObject sends the id and passes the
 * body through CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除用户发布的菜谱
 * 
 */
public class UserGoodsDeleteVO extends RequestVO {
    
    private Long id;

    public UserGoodsDeleteVO(Long id) {
        this.id = id;
        setUrl("http://m.meals.example/mealsvc/groupCookbook/delCookbook");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // If id is null, put drops the key and the request carries no id.
            object.put("id", id);
			CommonUtils.jsonSign(object,"","");

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException returns null instead of a body.
            object = null;
        }
        return object;
    }
}
