/*
 * Sends the first launch to the guide page and later launches to the splash screen, then finishes
 * so this screen leaves the back stack.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talnodex.ttec.ConfigInfo;

/**
 * 判断第一次进入进入引导页，否则进入闪页
 *
 */
public class BootActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		if(ConfigInfo.getInstance().isFirstEnter()){
			intent.setClass(this, GuidePageActivity.class);
		}else{
			intent.setClass(this, SplashActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
