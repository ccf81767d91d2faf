/*
 * Sends string data, optionally with a CallBackFunction for the reply.
 */
package com.talnodex.ttec.custom.view.webview;

/**
 *  service interface
 */
public interface WebViewJavascriptBridge {
	
	public void send(String data);
	public void send(String data, CallBackFunction responseCallback);
}
