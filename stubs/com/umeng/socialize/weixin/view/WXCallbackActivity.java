// Stand-in for the share SDK (not served by any registry here): the screen WeChat calls back after a
// share or sign-in. The stand-in never talks to WeChat, so there is nothing to hand on: it closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
