/*
 * Read-only view of a running request, passed to response handlers.
 */
package cn.talnodex.fowlbreed.network;

public interface HttpContent {
	public boolean isStop() ;
	public Object getRequestObj() ;
	public Object getResponse() ;
	public String getAction();
}
