/*
 * Request for one page of collected items from queryCollectList. The constructor stores the page
 * number, page size and category and fixes the URL, and toJsonObject puts all three into the body
 * before calling CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户收藏
 * 
 */
public class UserCollectionVO extends RequestVO {
    
    private int pageNo;
    private int pageSize;
    /**
     * Held as an int here, while the delete request uses short constants 1 to 3; the value is sent
     * unchanged.
     */
    private int category;

    public UserCollectionVO(int pageNo, int pageSize, int category) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.category = category;
        setUrl("http://m.meals.example/mealsvc/collect/queryCollectList");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("pageNo", pageNo);
            object.put("pageSize", pageSize);
            object.put("category", category);
			CommonUtils.jsonSign(object,"","");

        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
