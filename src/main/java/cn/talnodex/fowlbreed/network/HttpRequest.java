/*
 * Sends one request and returns its connected response.
 */
package cn.talnodex.fowlbreed.network;

import java.io.IOException;

public interface HttpRequest {
	HttpResponse request() throws IOException ;
}
