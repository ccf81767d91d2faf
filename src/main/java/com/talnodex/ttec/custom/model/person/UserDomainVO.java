/*
 * Request to showZone for the user given by uid. The constructor stores the id and fixes the URL,
 * and toJsonObject puts it in the body and passes it to CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDomainVO extends RequestVO {
    
    private Long uid;
    
    /**
     * @param uid 想要查看的用户的id
     */
    public UserDomainVO(Long uid) {
        this.uid = uid;
        setUrl("http://m.meals.example/mealsvc/zone/showZone");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // A null uid removes the uid key, so the body then holds only what jsonSign adds.
            object.put("uid", uid);
            CommonUtils.jsonSign(object,"","");
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
    
}
