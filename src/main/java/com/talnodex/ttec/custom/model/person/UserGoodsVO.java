/*
 * Request for one page of the user's cookbooks from getCookbookList. The constructor stores the
 * page number and size and fixes the URL, and toJsonObject writes both into the body before
 * calling CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户发布的菜谱
 * 
 */
public class UserGoodsVO extends RequestVO {
    
    private int pageNo;
    private int pageSize;

    public UserGoodsVO(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        setUrl("http://m.meals.example/mealsvc/groupCookbook/getCookbookList");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("pageNo", pageNo);
            object.put("pageSize", pageSize);
			// jsonSign is called last, so it sees the paging fields already in the object.
			CommonUtils.jsonSign(object,"","");

        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
