/*
 * Builds an HttpRequest from a request object and its matched registered class.
 */
package cn.talnodex.fowlbreed.network;

import java.net.MalformedURLException;

public interface HttpRequestCreater{
	HttpRequest createRequest(Object requestObj,Class<?> type) throws MalformedURLException;
}
