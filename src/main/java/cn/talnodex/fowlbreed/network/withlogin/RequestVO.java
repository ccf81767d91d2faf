/*
 * Base for JSON requests: a subclass supplies the body through toJsonObject, and request() checks
 * and stores the URL before passing the object to the logged-in network layer.
 */
package cn.talnodex.fowlbreed.network.withlogin;

import android.app.Application;
import android.text.TextUtils;

import org.json.JSONObject;

public abstract class RequestVO {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void request(Application context, String tag, Object onResponse, String url) {
        if(TextUtils.isEmpty(url)){
            throw new RuntimeException("url 为空");
        }
        setUrl(url);
        NetworkWithLogin networkWithLogin = Networks.getNetworkWithLogin(context);
        networkWithLogin.request(this, tag, onResponse);
    }

    public void request(Application context, String tag, Object onResponse) {
        // Uses the URL from setUrl or an earlier request; a null or empty one throws.
        request(context,tag,onResponse,url);
    }

    public abstract JSONObject toJsonObject() ;
}
