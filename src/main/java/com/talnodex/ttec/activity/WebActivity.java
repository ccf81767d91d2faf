package com.talnodex.ttec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.UMengSocialShare;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.custom.model.UrlVO;
import com.talnodex.ttec.custom.view.CustomShareBoard;
import com.talnodex.ttec.custom.view.webview.BridgeWebView;
import com.talnodex.ttec.custom.view.webview.CallBackFunction;
import com.talnodex.ttec.model.Share;
import com.talnodex.ttec.utils.JSONUtil;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONObject;

public class WebActivity extends BaseActivity {

	private String url;
	private BridgeWebView webView;
	private ImageButton ibBack;
	private NetworkChangeBroadcast networkChangeBroadcast;// 广播接收
	private LinearLayout ll_load_error;
	private Button btnReload;

	/**
	 * Request codes for startActivityForResult; only requestCode_refound is acted on in
	 * onActivityResult.
	 */
	private final static int requestCode_refound = 0;
	private final static int requestCode_circle_home = 1;
	private final static int requestCode_user_domain = 2;
	private TextView tv_reload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Registered before any page loads, so losing the network is noticed during the first load
		// as well; onDestroy unregisters it.
		networkChangeBroadcast = new NetworkChangeBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkChangeBroadcast, intentFilter);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		tv_reload = (TextView) findViewById(R.id.tv_reload);
		tv_reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.reload();
				
			}
		});

		ll_load_error = (LinearLayout) findViewById(R.id.ll_load_error);

		btnReload = (Button) findViewById(R.id.btnReload);
		btnReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();

			}
		});

		webView = (BridgeWebView) findViewById(R.id.webView);
		webView.setOnPageListener(new BridgeWebView.OnPageListener() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True tells the web view the link was handled here; only links that match none of
				// the cases below reach flag = false and load normally.
				boolean flag = true;
				// This does not return, so the checks below still run on the same link.
				if (url.equalsIgnoreCase("about:close")) {
					WebActivity.this.finish();
				}
				if (url.contains("native://refundBack:")) {
					Intent intent = new Intent();
					intent.putExtra("data", url.substring("native://refundBack:".length()));
					intent.setClass(WebActivity.this, RefoundReasonActivity.class);
					startActivityForResult(intent, requestCode_refound);
				} else {
					if (url.contains("native://circleHome:")) {

						try {
							Intent intent = new Intent();
							long groupId = Long.parseLong(url.substring("native://circleHome:".length()));
							intent.putExtra("groupId", groupId);
							intent.setClass(WebActivity.this, CircleHomeActivity.class);
							startActivityForResult(intent, requestCode_circle_home);
							return flag;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (url.contains("native://backMarketIndex")) {
						// Sets a global flag and returns RESULT_GO to the caller before closing.
						Constants.isGoMarket = true;
						WebActivity.this.setResult(Constants.RESULT_GO);
						WebActivity.this.finish();
					} else {
						if (url.contains("native://domain:")) {
							try {
								Intent intent = new Intent();
								long domainId = Long.parseLong(url.substring("native://domain:".length()));
								intent.putExtra("domainId", domainId);
								intent.setClass(WebActivity.this, UserDomainActivity.class);
								startActivityForResult(intent, requestCode_user_domain);
								return flag;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Phone links open the dialer with the number filled in instead of loading
						// in the web view.
						if (url.startsWith("tel:")) {
							// 拨打电话
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(intent);

						} else if (url.contains("native://share:")){
							// The text after the prefix must be a JSON object that JSONUtil maps
							// onto Share; bad JSON is only logged, and the link still counts as
							// handled.
							try {
								//提取相关数据
								JSONObject json = new JSONObject(url.substring("native://share:".length()));
								Share share = (Share)JSONUtil.toBean(json, Share.class);
								//弹出分享面板
								postShare(share);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						} else {
							flag = false;
						}
					}
				}
				return flag;
			}

			@Override
			public void onPageStarted(android.webkit.WebView view, String url) {
				// Paired with dismissDialog in onPageFinished and OnPageError.
				WebActivity.this.createDialog("正在加载...");

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// isNetWorkAvailable from the base class decides which view is shown, so a page
				// that finished loading without a network still shows the error panel.
				if (isNetWorkAvailable()) {
					ll_load_error.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				} else {
					webView.setVisibility(View.GONE);
					ll_load_error.setVisibility(View.VISIBLE);
				}
				WebActivity.this.dismissDialog();
			}

			@Override
			public void OnPageError(WebView view, int errorCode, String description, String failingUrl) {
				webView.setVisibility(View.GONE);
				ll_load_error.setVisibility(View.VISIBLE);
				WebActivity.this.dismissDialog();
			}
		});
		url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
		btnReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

	}
	
	//设置分享内容并弹出分享面板
	private void postShare(Share share){
		// The return value is not used; the static mController is read next, and each of the four
		// content objects below is registered on it, one per target: Sina Weibo, WeChat, WeChat
		// Moments and QZone.
		UMengSocialShare.getInstance();
		//初始化分享数据
		UMSocialService mController = UMengSocialShare.mController;
		//配置分享内容
		String title = share.getTitle();
		//新浪
		SinaShareContent sinaShareContent=new SinaShareContent();
		sinaShareContent.setShareContent(share.getDescription());
		sinaShareContent.setTargetUrl(share.getLink());
		sinaShareContent.setTitle(title);
		sinaShareContent.setShareImage(new UMImage(WebActivity.this,share.getImageUrl()));
		mController.setShareMedia(sinaShareContent);
		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(share.getDescription());
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(share.getLink());
		weixinContent.setShareImage(new UMImage(WebActivity.this, share.getImageUrl()));
		mController.setShareMedia(weixinContent);
		// 朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		// Moments gets the title and description joined with a colon, e.g. "Sale:Half price".
		circleMedia.setTitle(title+":"+share.getDescription());
		circleMedia.setShareContent(share.getDescription());
		circleMedia.setShareMedia(new UMImage(WebActivity.this, share.getImageUrl()));
		circleMedia.setTargetUrl(share.getLink());
		mController.setShareMedia(circleMedia);
		// qq空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(share.getDescription());
		qzone.setTitle(title);
		qzone.setTargetUrl(share.getLink());
		UMImage qzoneImage = new UMImage(WebActivity.this, share.getImageUrl());
		// QZone sets the link on the image as well as on the content.
		qzoneImage.setTargetUrl(share.getLink());
		qzone.setShareMedia(qzoneImage);
		mController.setShareMedia(qzone);
		
		//自定义分享面板
		CustomShareBoard shareBoard = new CustomShareBoard(WebActivity.this, mController,share.getCategory().shortValue(),share.getObjectId());
		// The panel is built from the category and object id in the share data and shown at the
		// bottom of the window.
		shareBoard.showAtLocation(WebActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
		/**
		 * 获取URL
		 */
		private void getUrl() {
			// The reply is routed to getUrlData through the "getUrlData" tag.
			createDialog("正在加载...");
			UrlVO urlVoVo = new UrlVO(1);
			urlVoVo.request(getApplication(), "getUrlData", this);
		}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getUrlData")
	public void getUrlData(JSONObject json) {

		// With no network the error panel is shown; a null reply only closes the dialog.
		if (!isNetWorkAvailable()) {
			dismissDialog();
			webView.setVisibility(View.GONE);
			ll_load_error.setVisibility(View.VISIBLE);
		} else if (json == null) {
			dismissDialog();
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) { // 请求出错
					dismissDialog();
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					// For result "0" the address is read from data.url and loaded, and the dialog
					// is not dismissed in this branch. Any other result leaves the page unchanged.
					webView.loadUrl(json.getJSONObject("data").getString("url"), new CallBackFunction() {

						@Override
						public void onCallBack(String data) {

						}
					});
				}
			} catch (Exception e) {
				// Also catches a missing data or url field.
				dismissDialog();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the web history first and closes the activity only when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkChangeBroadcast);
	}

	class NetworkChangeBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				// Only hides the page; it is shown again by a reload whose onPageFinished finds
				// the network back.
				if (networkInfo == null || !networkInfo.isAvailable()) {
					webView.setVisibility(View.GONE);
					ll_load_error.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case requestCode_refound:
			try {
				// The refund screen returns JSON in "data", and its notifyUrl is loaded. A null
				// intent (for example when that screen closes without setting a result) or bad
				// JSON is caught and logged, and the page stays as it is.
				String result = data.getStringExtra("data");
				JSONObject js = new JSONObject(result);
				String refleshUrl = js.getString("notifyUrl");
				webView.loadUrl(refleshUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case requestCode_circle_home:

			break;
		case requestCode_user_domain:
			break;
		default:
			break;
		}
	}

}
