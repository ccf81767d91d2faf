/*
 * Request to delCollect that removes one collected item. The constructor stores the item id and
 * its category, and toJsonObject puts both in the body and passes it to CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消收藏
 * 
 */
public class UserCollectionDeleteVO extends RequestVO {
    
    private Long id;
    private short category;
    public static final short COOKBOOK = 1;// 菜谱收藏
    public static final short FANFAN = 2;// 饭饭知识收藏
    public static final short COMMODITY = 3;// 商品收藏

    /**
     * category is not checked against the three constants above, so any short is sent as is; for
     * example, new UserCollectionDeleteVO(7L, COMMODITY) gives id 7 and category 3.
     */
    public UserCollectionDeleteVO(Long id, short category) {
        this.id = id;
        this.category = category;
        setUrl("http://m.meals.example/mealsvc/collect/delCollect");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // A null id leaves the id key out, because put removes the mapping for null.
            object.put("id", id);
            object.put("category", category);
			CommonUtils.jsonSign(object,"","");

        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
