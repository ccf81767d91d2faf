package com.talnodex.ttec.custom.view.webview;

/**
 *
 * Handles a message coming from the web page.
 * 
 */
public interface BridgeHandler {

	/**
	 * Called with the payload sent by the page; any reply goes back through function.
	 */
	void handler(String data, CallBackFunction function);
	
}
