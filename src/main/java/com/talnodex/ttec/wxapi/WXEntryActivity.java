/*
 * Activity that takes all its behaviour from Umeng's WXCallbackActivity and adds nothing of its
 * own.
 */
package com.talnodex.ttec.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
