/*
 * Thrown when the request object or receiver cannot be obtained; HttpHandler.run catches it
 * quietly.
 */
package cn.talnodex.fowlbreed.network;

public class NotFoundObjError extends Throwable {
	private static final long serialVersionUID = 1L;
	public NotFoundObjError(){}
	public NotFoundObjError(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public NotFoundObjError(String detailMessage) {
		super(detailMessage);
	}
	public NotFoundObjError(Throwable throwable) {
		super(throwable);
	}
	
}
