/*
 * Shows a shopping cart web page in a bridge web view and passes the user's session to the page as
 * a cookie. The cookie is written for the page URL before loading. Dialogs are dismissed when a
 * page finishes or fails. Back steps through the web view's history before it closes the screen.
 */
package com.talnodex.ttec.activity.person;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.custom.model.UrlVO;
import com.talnodex.ttec.custom.view.webview.BridgeWebView;
import com.talnodex.ttec.custom.view.webview.CallBackFunction;

import org.json.JSONObject;

public class BasketActivity extends BaseActivity {

	private BridgeWebView webView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webView = (BridgeWebView) findViewById(R.id.webView);
		webView.setOnPageListener(new BridgeWebView.OnPageListener() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The page can close this screen by navigating to about:close; the listener
				// returns true for every URL.
				if (url.equalsIgnoreCase("about:close")) {
					finish();
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissDialog();
			}

			@Override
			public void OnPageError(WebView view, int errorCode,
					String description, String failingUrl) {
				dismissDialog();
			}
		});
		url = "http://m.appsite.example/foodtime/toview/shoppingCart";
		// Must run before loadUrl so that the first request of the page carries the session
		// cookie.
		setCookie(url);
		webView.loadUrl(url, new CallBackFunction() {

			@Override
			public void onCallBack(String data) {

			}
		});
	}

	private void setCookie(String url) {
		// The sync manager instance is created before the cookie manager is used. The cookie is
		// "sessionId=" plus the stored session id, scoped to the given URL.
		CookieSyncManager.createInstance(getApplication());
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = "sessionId=" + ConfigInfo.getInstance().getSessionId();
		cookieManager.setCookie(url, cookie);
	}

	private void getUrl() {
		// The dialog opened here is closed in getUrlData, or, after a "0" reply, by onPageFinished
		// or OnPageError once the returned URL has loaded.
		createDialog("正在加载...");
		UrlVO urlVO = new UrlVO(1);
		urlVO.request(getApplication(), "getUrlData", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getUrlData")
	public void getUrlData(JSONObject json) {
		if (!isNetWorkAvailable()) {
			dismissDialog();
			showToast(getString(R.string.check_net));
		} else {
			if (json == null) {
				dismissDialog();
			} else {
				try {
					String result = json.getString("result");
					// "1" shows the server's desc. "0" loads data.url into the web view and leaves
					// the dialog for the page listener to dismiss.
					if ("1".equals(result)) {
						dismissDialog();
						String desc = json.getString("desc");
						showToast(desc);
					} else if ("0".equals(result)) {
						JSONObject dataJson = json.getJSONObject("data");
						String url = dataJson.getString("url");
						webView.loadUrl(url, new CallBackFunction() {

							@Override
							public void onCallBack(String data) {
								
							}
						});
					}
				} catch (Exception e) {
					dismissDialog();
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back pops web history first, and finishes only when there is none left.
		if (webView.canGoBack()) {
			webView.goBack();
		}else {
			finish();
		}
	}
}
