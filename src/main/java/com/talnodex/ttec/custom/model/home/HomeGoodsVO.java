/*
 * Request for the showGoods endpoint with no parameters of its own: the constructor fixes the URL,
 * and toJsonObject returns an empty JSONObject after passing it through CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.home;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品推荐
 *
 */
public class HomeGoodsVO extends RequestVO{
    
    public HomeGoodsVO() {
        setUrl("http://m.meals.example/mealsvc/index/showGoods");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
			CommonUtils.jsonSign(object,"","");
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the caller gets null, not a partial body, so callers must check
            // for null.
            object = null;
        }
        return object;
    }
}
