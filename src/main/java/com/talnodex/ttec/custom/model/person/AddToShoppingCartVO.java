/*
 * Request to the addGoodNumInTrolley.do endpoint that carries a good id and a count: the
 * constructor fixes the URL, and toJsonObject builds the body and then passes it to
 * CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入购物车
 *
 */
public class AddToShoppingCartVO extends RequestVO{
    private Long goodId;
    private int num;

    public AddToShoppingCartVO(Long goodId, int num) {
        this.goodId = goodId;
        this.num = num;
        setUrl("http://m.meals.example/mealsvc/trolley/addGoodNumInTrolley.do");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // goodId is a boxed Long, and org.json's put removes the key when the value is null,
            // so a null id leaves goodId out of the body.
            object.put("goodId", goodId);
            object.put("num", num);
			CommonUtils.jsonSign(object,"","");
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
