/*
 * Thrown when a request is stopped; as a Throwable rather than an Exception, it passes through the
 * request path's IOException and runtime catches.
 */
package cn.talnodex.fowlbreed.network;

public class HttpStopError extends Throwable {
	private static final long serialVersionUID = 1L;
	public HttpStopError(){}
	public HttpStopError(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public HttpStopError(String detailMessage) {
		super(detailMessage);
	}
	public HttpStopError(Throwable throwable) {
		super(throwable);
	}
	
}
