/*
 * Request to updateReaded for a single message. The constructor stores the message id and fixes
 * the URL, and toJsonObject sends it as messageId and hands the same key and value to
 * CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改消息状态
 * 
 */
public class UpdateMsgStateVo extends RequestVO {
    
    private long messageId;

    public UpdateMsgStateVo(long msgId) {
        messageId = msgId;
        setUrl("http://m.meals.example/mealsvc/message/updateReaded");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("messageId", messageId);
			// Example: msgId 301 gives the body field messageId 301 and the text "301" for
			// jsonSign.
			CommonUtils.jsonSign(object,"messageId",String.valueOf(messageId));

        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
