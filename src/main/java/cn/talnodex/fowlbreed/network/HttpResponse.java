package cn.talnodex.fowlbreed.network;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Wraps an HttpURLConnection. The constructor connects at once, and close() disconnects instead of
 * only closing the stream.
 */
public class HttpResponse implements Closeable{
	private HttpURLConnection conn;
	public HttpResponse(HttpURLConnection conn) throws IOException {
		this.conn = conn ;
		this.conn.connect();
	}
	public InputStream getInputStream() throws IOException{
		return this.conn.getInputStream();
	}
	public int getResponseCode() throws IOException{
		return this.conn.getResponseCode();
	}
	public String getContentEncoding(){
		return this.conn.getContentEncoding();
	}
	/**
	 * Returns -1 when the length is unknown.
	 */
	public int getContentLength(){
		return this.conn.getContentLength();
	}
	public String getResHeader(String key){
		return this.conn.getHeaderField(key);
	}
	@Override
	public void close() throws IOException {
		this.conn.disconnect();
	}
}
