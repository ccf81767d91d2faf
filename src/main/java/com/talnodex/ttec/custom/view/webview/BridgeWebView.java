package com.talnodex.ttec.custom.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * WebView with JavaScript on that reports its page events to an OnPageListener and takes the
 * page's messages: the page calls NativeBridge.send(data, callbackName); data is a link handled
 * like a navigation (OnPageListener.shouldOverrideUrlLoading), and "true" or "false" (handled or
 * not) is passed to the page function named callbackName, when one is named.
 */
public class BridgeWebView extends WebView {

	private OnPageListener onPageListener;
	/** Called once the page started by loadUrl(url, callback) has finished. */
	private CallBackFunction loadCallback;

	/** Handles the messages the page sends through NativeBridge. */
	private final BridgeHandler pageHandler = new BridgeHandler() {
		@Override
		public void handler(String data, CallBackFunction function) {
			boolean handled = onPageListener != null
					&& onPageListener.shouldOverrideUrlLoading(BridgeWebView.this, data);
			function.onCallBack(String.valueOf(handled));
		}
	};

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		addJavascriptInterface(new PageBridge(), "NativeBridge");
		setWebViewClient(new BridgeWebViewClient());
	}

	public void setOnPageListener(OnPageListener onPageListener) {
		this.onPageListener = onPageListener;
	}

	/** Loads url; callBack receives the url once that page has finished loading. */
	public void loadUrl(String url, CallBackFunction callBack) {
		loadCallback = callBack;
		loadUrl(url);
	}

	private class PageBridge {
		@JavascriptInterface
		public void send(final String data, final String callbackName) {
			// Called on a JavaScript thread: the page listener runs on the UI thread.
			post(new Runnable() {
				@Override
				public void run() {
					pageHandler.handler(data, new CallBackFunction() {
						@Override
						public void onCallBack(String reply) {
							if (callbackName != null && callbackName.length() > 0) {
								evaluateJavascript(callbackName + "(" + JSONObject.quote(reply) + ")", null);
							}
						}
					});
				}
			});
		}
	}

	private class BridgeWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (onPageListener != null) {
				return onPageListener.shouldOverrideUrlLoading(view, url);
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (onPageListener != null) {
				onPageListener.onPageStarted(view, url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (onPageListener != null) {
				onPageListener.onPageFinished(view, url);
			}
			if (loadCallback != null) {
				CallBackFunction callBack = loadCallback;
				loadCallback = null;
				callBack.onCallBack(url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (onPageListener != null) {
				onPageListener.OnPageError(view, errorCode, description, failingUrl);
			}
		}
	}

	/**
	 * Page events. shouldOverrideUrlLoading returns true when the link was handled and must not
	 * be loaded.
	 */
	public interface OnPageListener {
		boolean shouldOverrideUrlLoading(WebView view, String url);

		void onPageStarted(WebView view, String url);

		void onPageFinished(WebView view, String url);

		void OnPageError(WebView view, int errorCode, String description, String failingUrl);
	}
}
