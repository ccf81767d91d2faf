/*
 * Request that renames a user at a caller-supplied URL. toJsonObject sends the user id as id and
 * the new name under loginName, then calls CommonUtils.jsonSign with the id pair.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUsernameVo extends RequestVO {
    
    private long userId;
    private String username;
    
    public ChangeUsernameVo(long userId,String username,String urlStr){
        this.userId = userId;
        this.username = username;
        setUrl(urlStr);
    }
    
    @Override
    public JSONObject toJsonObject(){
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("id", userId);
            // The key is loginName, not username, so the server reads the new name under that key.
            object.put("loginName", username);
            CommonUtils.jsonSign(object,"id",String.valueOf(userId));
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException makes toJsonObject return null.
            object = null;
        }
        return object;
    } 
}
