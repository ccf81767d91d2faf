package com.talnodex.ttec.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.UMengSocialShare;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.RefoundReasonActivity;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.broadcastreceiver.LoginChangeBroadcast;
import com.talnodex.ttec.custom.view.CustomShareBoard;
import com.talnodex.ttec.custom.view.webview.BridgeWebView;
import com.talnodex.ttec.model.Share;
import com.talnodex.ttec.utils.JSONUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONObject;

/**
 * 商城界面
 */
public class MarketFragment extends BaseFragment
{
    private BridgeWebView webView;
    /**
     * Home page address. loadUrl, onHiddenChanged and the logged-out check use it; inside
     * shouldOverrideUrlLoading a parameter of the same name hides it, hence
     * MarketFragment.this.url there.
     */
    private String url = "http://m.market.example/foodtime/jsp/market/index.jsp";
    /**
     * Singleton loader that postShare uses to fetch the share image before it builds any share
     * content.
     */
    private ImageLoader loader;
    private DisplayImageOptions options;
    /**
     * Kept as a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private NetworkChangeBroadcast networkChangeBroadcast;

    private LoginChangeBroadcast loginChangeBroadcast;

    private ImageButton ibBack;
    private Button btnReload;

    private LinearLayout ll_load_error;
    private TextView tv_reload;

    /**
     * 退款界面
     */
    private static final int requestCode_refound = 0;

    /**
     * 圈子界面
     */
    private static final int requestCode_circle_home = 1;
    /**
     * 用户领域界面
     */
    private static final int requestCode_user_domain = 2;

    @Override
    protected int getContentLayout()
    {
        return R.layout.fragment_market;
    }

    /**
     * Falls back to default_dishes while loading, for an empty URI and on failure, caches in
     * memory and on disk, and decodes as RGB_565, which uses 2 bytes per pixel instead of the 4 of
     * ARGB_8888.
     */
    private void initOptions()
    {
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.default_dishes)
                .showImageForEmptyUri(R.mipmap.default_dishes)
                .showImageOnFail(R.mipmap.default_dishes)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initOptions();

        // Both receivers are registered on the activity here and unregistered from it in
        // onDestroy; the two places must stay paired.
        networkChangeBroadcast = new NetworkChangeBroadcast();
        IntentFilter intentFilterNet = new IntentFilter();
        intentFilterNet.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkChangeBroadcast, intentFilterNet);

        loginChangeBroadcast = new LoginChangeBroadcast();
        IntentFilter intentFilterLogin = new IntentFilter();
        // Only intents carrying exactly this action reach LoginChangeBroadcast through this
        // registration.
        intentFilterLogin.addAction("com.talnodex.ttec.broadcastreceiver.login.change");
        getActivity().registerReceiver(loginChangeBroadcast, intentFilterLogin);
    }

    @Override
    protected void initView()
    {
        ibBack = (ImageButton) contentView.findViewById(R.id.ibBack);
        // Back is hidden here; web history is stepped through the public canGoBack and goBack
        // instead.
        ibBack.setVisibility(View.GONE);

        ll_load_error = (LinearLayout) contentView.findViewById(R.id.ll_load_error);
        tv_reload = (TextView) contentView.findViewById(R.id.tv_reload);
        // Both tv_reload in the error layout and btnReload reload the current page; onPageFinished
        // then decides again whether the page or the error layout shows.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                webView.reload();
            }
        });

        webView = (BridgeWebView) contentView.findViewById(R.id.webView);
        btnReload = (Button) contentView.findViewById(R.id.btnReload);
        btnReload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                webView.reload();
            }
        });
    }

    @Override
    protected void initEvent()
    {
        webView.setOnPageListener(new BridgeWebView.OnPageListener()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // 如果用户没有登录，并且url不是about:close、首页或搜索页，请先登录
                if (url.equalsIgnoreCase("about:close"))
                {
                    // about:close, matched in any letter case, is never loaded: it sends the view
                    // back to the home page whatever the login state.
                    loadUrl();
                    return true;
                } else if (ConfigInfo.getInstance().getUserId() != 0L && !"".equals(ConfigInfo.getInstance().getSessionId()))
                {
                    if (url.contains("native://refundBack:"))
                    {
                        Intent intent = new Intent();
                        String data = url.substring("native://refundBack:".length());
                        intent.putExtra("data", data);
                        intent.setClass(getActivity(), RefoundReasonActivity.class);
                        startActivityForResult(intent, requestCode_refound);

                        return true;
                    }
                    if (url.contains("native://circleHome:"))
                    {
                        try
                        {
                            Intent intent = new Intent();
                            String data = url.substring("native://circleHome:".length());
                            long groupId = Long.parseLong(data);
                            intent.putExtra("groupId", groupId);
                            intent.setClass(getActivity(), CircleHomeActivity.class);
                            startActivityForResult(intent, requestCode_circle_home);
                            return true;
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (url.contains("native://domain:"))
                    {
                        try
                        {
                            Intent intent = new Intent();
                            String data = url.substring("native://domain:".length());
                            long domainId = Long.parseLong(data);
                            intent.putExtra("domainId", domainId);
                            intent.setClass(getActivity(), UserDomainActivity.class);
                            startActivityForResult(intent, requestCode_user_domain);
                            return true;
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (url.startsWith("tel:"))
                    {

                        // ACTION_DIAL only opens the dialer with the number filled in; nothing is
                        // called until the user confirms.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.contains("native://share:")){//分享

                        try
                        {
                            // The text after the prefix must be a JSON object mapped onto Share.
                            // If parsing fails the exception is printed but true is still
                            // returned, so the URL is consumed and no board appears.
                            Share share =JSONUtil.toBean(new JSONObject(url.substring("native://share:".length())),Share.class);
                            postShare(share);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    // Any other URL for a logged-in user is loaded by the WebView itself.
                    return false;
                } else
                {
                    if(url.equals(MarketFragment.this.url)||url.startsWith("http://m.market.example/foodtime/jsp/market/search.jsp")){
                        return false;
                    }else{
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        return true;
                    }

                }
            }

            @Override
            public void onPageStarted(WebView view, String otherUrl)
            {//页面开始加载的时候－－显示加载对话框
                // Each page start opens the dialog; onPageFinished and OnPageError both dismiss
                // it.
                createDialog("正在加载...");
            }

            @Override
            public void onPageFinished(WebView view, String otherUrl)
            {//加载完成的时候－－隐藏加载对话框
                // Reaching the finish callback does not show the page loaded, so connectivity is
                // checked again and, when offline, the error layout replaces the page.
                if (isNetWorkAvailable())
                {
                    webView.setVisibility(View.VISIBLE);
                    ll_load_error.setVisibility(View.GONE);
                } else
                {
                    webView.setVisibility(View.GONE);
                    ll_load_error.setVisibility(View.VISIBLE);
                }

                dismissDialog();
            }

            @Override
            public void OnPageError(WebView view, int errorCode, String description, String failingUrl)
            {
                // 显示错误界面
                webView.setVisibility(View.GONE);
                ll_load_error.setVisibility(View.VISIBLE);
                dismissDialog();
            }
        });

        // Reloads the page the user is on, not the home URL, so that page is fetched again after
        // each login change.
        loginChangeBroadcast.setLoginChangeListener(new LoginChangeBroadcast.onLoginChangeListener()
        {
            @Override
            public void loginStateChange()
            {
                // 如果有登录状态的变化－－需要刷新WebView显示
                webView.reload();
            }
        });
    }

    @Override
    protected void initData()
    {
        // When offline at start, nothing is loaded here.
        if (isNetWorkAvailable())
        {
            loadUrl();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getActivity().unregisterReceiver(networkChangeBroadcast);
        getActivity().unregisterReceiver(loginChangeBroadcast);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // 隐藏时如果不在首页，重新加载首页
        if (hidden && !url.equals(webView.getUrl()))
        {
            // Hiding the fragment while it shows any page other than home sends it back to the
            // home URL, so the next show starts at home. When offline this is skipped and the old
            // page stays.
            if (isNetWorkAvailable())
                webView.loadUrl(url);
        }
    }

    class NetworkChangeBroadcast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // getActiveNetworkInfo returns null when there is no active network. Only loss is
            // handled: getting a connection back neither reloads nor hides the error layout.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo == null || !activeNetInfo.isAvailable()) // 当前没有可用的网络连接
                {
                    webView.setVisibility(View.GONE);
                    ll_load_error.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Loads the home page; the about:close handling also uses it.
     */
    public void loadUrl()
    {
        webView.loadUrl(url);
    }

    /**
     * 判断webview能不能回退
     *
     * @return
     */
    public boolean canGoBack()
    {
        // Lets a caller check for web history before handling back itself.
        return webView.canGoBack();
    }

    /**
     * 回退当前webview
     */
    public void goBack()
    {
        if (webView.canGoBack())
        {
            webView.goBack();
        }
    }

    /**
     * 设置ShareAPI
     */
    private UMSocialService mController;

    /**
     * The image is loaded first so that every platform gets a picture. On failure the launcher
     * icon is used; on success a UMImage is built from the same URL; on cancellation no board is
     * shown.
     */
    private void postShare(final Share share){
        // getInstance is called before reading the static mController, which is then cached in
        // this fragment's field.
        UMengSocialShare.getInstance();
        mController = UMengSocialShare.mController;

        loader.loadImage(share.getImageUrl(), new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String s, View view)
            {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason)
            {


                UMImage localImage = new UMImage(getActivity(), R.mipmap.ic_launcher);
                shareWithImage(localImage);
            }


            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap)
            {
                // The decoded bitmap is not passed on; the UMImage is built again from the image
                // URL.
                UMImage localImage = new UMImage(getActivity(), share.getImageUrl());
                shareWithImage(localImage);
            }

            @Override
            public void onLoadingCancelled(String s, View view)
            {


            }

            private void shareWithImage(final UMImage localImage){
                String shareTitle = "来自示例商城的商品";
                // Used by the WeiXin, circle and QZone content: for title "Tea" and description
                // "Green", it gives "Tea：Green".
                String shareContent = share.getTitle()+"："+share.getDescription();

                // 添加新浪微博分享
                SinaShareContent sinaShareContent = new SinaShareContent();
                // The Sina text joins the fixed title, a colon, the item title and the link with
                // no separator, then a fixed trailing mention.
                sinaShareContent.setShareContent(shareTitle+":"+share.getTitle()+share.getLink()+" @示例商城");
                sinaShareContent.setTitle(shareTitle);
                sinaShareContent.setShareImage(localImage);
                // The four content objects are each given to the same controller before the board
                // is shown.
                mController.setShareMedia(sinaShareContent);

                // 微信好友分享
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                weixinContent.setShareContent(shareContent);
                weixinContent.setTitle(shareTitle);
                weixinContent.setTargetUrl(share.getLink());
                weixinContent.setShareImage(localImage);
                mController.setShareMedia(weixinContent);
                // 朋友圈分享
                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setTitle(shareTitle+"："+share.getTitle());
                circleMedia.setShareContent(shareContent);
                circleMedia.setShareMedia(localImage);

                circleMedia.setTargetUrl(share.getLink());

                mController.setShareMedia(circleMedia);

                QZoneShareContent qzone = new QZoneShareContent();
                qzone.setShareContent(shareContent);
                qzone.setTitle(shareTitle);
                qzone.setTargetUrl(share.getLink());
                // The image is given the share link as its target URL just before QZone uses it.
                localImage.setTargetUrl(share.getLink());
                qzone.setShareMedia(localImage);

                mController.setShareMedia(qzone);

                // The board gets the Share's category and objectId and opens at the bottom of the
                // activity's decor view.
                CustomShareBoard shareBoard = new CustomShareBoard(getActivity(), mController,share.getCategory(),share.getObjectId());
                shareBoard
                        .showAtLocation(getActivity().getWindow().getDecorView(),
                                Gravity.BOTTOM, 0, 0);
            }
        });


    }
}
