/*
 * Request that changes a user's mobile number at a caller-supplied URL. The constructor stores the
 * user id, the new number and the verification code, and toJsonObject puts them under id, mobile
 * and verifyCode before calling CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileVo extends RequestVO {
    
    private long userId;
    private String mobile;
    private String verifyCode;
    
    public ChangeMobileVo(long userId,String mobile,String verifyCode,String urlStr){
        this.userId = userId;
        this.mobile = mobile;
        this.verifyCode = verifyCode;
        setUrl(urlStr);
    }
    
    @Override
    public JSONObject toJsonObject(){
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("id", userId);
            object.put("mobile", mobile);
            object.put("verifyCode", verifyCode);
            // The id pair given to jsonSign must stay in step with the id field put above, since
            // both come from userId.
            CommonUtils.jsonSign(object,"id",String.valueOf(userId));
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }


}
