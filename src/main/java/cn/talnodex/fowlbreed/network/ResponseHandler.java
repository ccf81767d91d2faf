/*
 * Converts a successful response into an object of returnType; content supplies the request object
 * and stop flag.
 */
package cn.talnodex.fowlbreed.network;

import android.app.Application;

import java.io.IOException;

public interface ResponseHandler {

	Object handleResponse(HttpContent content, HttpResponse response, Application app, Class<?> returnType)
			throws IllegalStateException, IOException, IllegalArgumentException, HttpStopError;

}
