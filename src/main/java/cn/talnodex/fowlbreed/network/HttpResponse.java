/*
 * Wraps an HttpURLConnection, connecting on construction, and exposes status, headers, the body
 * stream, and the charset parsed from Content-Type.
 */
package cn.talnodex.fowlbreed.network;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

public class HttpResponse implements Closeable{
	private HttpURLConnection conn;
	public HttpResponse(HttpURLConnection conn) throws IOException {
		this.conn = conn ;
		// Connecting here means connection failures surface when the response is built.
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
	 * The charset parameter of Content-Type, or null when there is none. Content-Encoding names a
	 * compression, not a charset.
	 */
	public String getContentCharset(){
		String type = this.conn.getContentType();
		// For example, "text/html; charset=\"ISO-8859-1\"; x=y" yields ISO-8859-1. The search is
		// case-insensitive, but the value keeps its original case. Parsing cuts after the
		// 8-character "charset=" prefix, stops at the next ";", then strips quotes and spaces.
		int at = type == null ? -1 : type.toLowerCase(Locale.ROOT).indexOf("charset=");
		return at < 0 ? null : type.substring(at + 8).split(";")[0].replace("\"", "").trim();
	}
	public int getContentLength(){
		return this.conn.getContentLength();
	}
	public String getResHeader(String key){
		return this.conn.getHeaderField(key);
	}
	@Override
	public void close() throws IOException {
		// Closing disconnects the whole connection, not only the stream.
		this.conn.disconnect();
	}
}
