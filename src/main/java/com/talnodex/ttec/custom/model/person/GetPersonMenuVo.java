/*
 * Request for one page of a user's items at a caller-supplied URL. The constructor stores the user
 * id and the paging values, and toJsonObject puts all three into the body before passing it to
 * CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPersonMenuVo extends RequestVO{
    
    private long userId;
    private int pageNo;
    private int pageSize;
    
    public GetPersonMenuVo(long userId,int pageNo,int pageSize,String urlStr){
        this.userId = userId;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        setUrl(urlStr);
    }
    
    @Override
    public JSONObject toJsonObject(){
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("userId", userId);
            object.put("pageNo", pageNo);
            object.put("pageSize", pageSize);
			// jsonSign gets the userId key, the same key used in the put above, with the id as
			// text; for example, userId 5 gives "5".
			CommonUtils.jsonSign(object,"userId",String.valueOf(userId));
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    } 
}
