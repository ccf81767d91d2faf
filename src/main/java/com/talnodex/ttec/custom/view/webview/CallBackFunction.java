/*
 * Interface for receiving one string reply, used by bridge handlers and send calls.
 */
package com.talnodex.ttec.custom.view.webview;

/**
 *	callback method.
 *
 */
public interface CallBackFunction {
	void	onCallBack(String data);
}
