/*
 * Request to queryTimeWealth for a time range. The constructor stores the start and end values and
 * fixes the URL, and toJsonObject sends them as timeBegin and timeEnd before calling
 * CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询用户时间段的货币信息
 * 
 */
public class WealthInfoVo  extends RequestVO{
    
    private long startTime;
    private long endTime;
    
    public WealthInfoVo(long startTime,long endTime){
        this.startTime = startTime;
        this.endTime = endTime;
        setUrl("http://m.meals.example/mealsvc/wealth/queryTimeWealth");
    }
    
    @Override
	public JSONObject toJsonObject() {
    	JSONObject object = null;
		try {
			object = new JSONObject();
			// The JSON keys differ from the Java field names, and the range is not checked, so an
			// end before the start is sent as given.
			object.put("timeBegin", startTime);
			object.put("timeEnd", endTime);
			CommonUtils.jsonSign(object,"","");
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}

		return object;
	}

}
