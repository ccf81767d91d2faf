/*
 * Runs one HTTP exchange: request() applies timeouts, the stored headers and the WebView cookie
 * jar's cookies, lets the subclass hook dealWithConnection do method-specific setup and body
 * writing, then saves any Set-Cookie reply back into the jar and wraps the connection in an
 * HttpResponse. setUrl must be called before request().
 */
package cn.talnodex.fowlbreed.network.httpMethod;

import android.annotation.TargetApi;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.talnodex.fowlbreed.network.HttpRequest;
import cn.talnodex.fowlbreed.network.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractURLRequest implements HttpRequest {
    /**
     * Headers from addHttpHeader; a repeated name keeps the last value.
     */
    private Map<String,String> headerMap = new HashMap<String, String>();
    private URL url;

    public void setUrl(URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }

    @Override
    @TargetApi(9)
    public final HttpResponse request() throws IOException {
        if(url == null){
            throw new IllegalStateException("url not set");
        }

        final CookieManager cookieManager = CookieManager.getInstance();

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connect waits up to 15 s, each read up to 60 s.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);

        for(Map.Entry<String,String> e: headerMap.entrySet()){
            connection.setRequestProperty(e.getKey(),e.getValue());
        }


        // Set after the stored headers, so this Cookie value replaces any Cookie added with
        // addHttpHeader.
        String cookie = cookieManager.getCookie(url.toString());
        connection.setRequestProperty("Cookie", cookie);

        dealWithConnection(connection);

        // Reading a header makes the connection send the request and read the reply, so this must
        // come after the hook has written any body.
        String cookieString = connection.getHeaderField("Set-Cookie");
        if (cookieString != null) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
            cookieManager.setCookie(url.getProtocol()+"://"+url.getHost()+(url.getPort() == -1 ? "" : ":"+url.getPort()),cookieString);
            cookieSyncManager.sync();
        }
        HttpResponse response = new HttpResponse(connection);
        return response;
    }

    public void addHttpHeader(String header, String value) {
        headerMap.put(header, value);
    }

    protected abstract void dealWithConnection(HttpURLConnection connection) throws IOException;


}
