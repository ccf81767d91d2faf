/*
 * Request for the queryGroupUpdate endpoint with no parameters of its own: the constructor fixes
 * the URL, and toJsonObject builds a new JSONObject and hands it to CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.home;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐用户 圈子动态
 *
 */
public class HomeUserCircleDyncVO extends RequestVO{
    
    public HomeUserCircleDyncVO() {
        setUrl("http://m.meals.example/mealsvc/groupDetail/queryGroupUpdate");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
			// jsonSign receives the still-empty object, so anything in the returned body comes
			// from that call.
			CommonUtils.jsonSign(object,"","");
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
