/*
 * Request to the editZone endpoint carrying a background and a description: the constructor fixes
 * the URL, and toJsonObject builds the body and passes it to CommonUtils.jsonSign.
 */
package com.talnodex.ttec.custom.model.person;

import cn.talnodex.fowlbreed.network.withlogin.RequestVO;

import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 编辑个人地盘
 *
 */
public class ModifyDomainVo extends RequestVO {
    
    private String background;
    private String description;
    
    public ModifyDomainVo(String background,String description){
        this.description = description;
        this.background = background;
        setUrl("http://m.meals.example/mealsvc/zone/editZone");
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // A null background or description drops that key, since org.json's put removes the
            // mapping for a null value.
            object.put("background", background);
            object.put("description", description);
            CommonUtils.jsonSign(object,"","");

        } catch (Exception e) {
            // This catch takes any Exception, not only JSONException, so a runtime failure inside
            // jsonSign also yields null.
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
