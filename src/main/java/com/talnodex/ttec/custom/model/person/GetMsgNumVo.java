/*
 * Request to getNoReadMessageNum whose body holds only the current session id; it does not go
 * through CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.ConfigInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过sessionId请求未读消息数
 * 
 */
public class GetMsgNumVo extends RequestVO {
    
    public GetMsgNumVo() {
        setUrl("http://m.meals.example/mealsvc/message/getNoReadMessageNum");
    }
    
    @Override
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
			// The session id is read from the ConfigInfo singleton each time toJsonObject runs,
			// not when the object is built, so it reflects the session at the time of that call.
			object.put("sessionId", ConfigInfo.getInstance().getSessionId());

        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
