/*
 * GET request: the constructor parses the URL string, throwing MalformedURLException if malformed,
 * and the empty hook leaves the connection's default method.
 */
package cn.talnodex.fowlbreed.network.httpMethod;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpGet extends AbstractURLRequest {
    public HttpGet(String url) throws MalformedURLException {
        URL urlNet = new URL(url);
        setUrl(urlNet);
    }

    @Override
    protected void dealWithConnection(HttpURLConnection connection) {
    }




}
