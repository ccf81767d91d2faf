/*
 * Shows the splash layout for SHOW_TIME (1.5 s), then starts MainActivity and finishes itself, so
 * pressing back does not return to the splash.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talnodex.ttec.R;

/**
 * 闪页: shown on every launch but the first, then leads on to MainActivity.
 */
public class SplashActivity extends BaseActivity {

	private static final long SHOW_TIME = 1500;

	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}, SHOW_TIME);
	}

	@Override
	protected void onDestroy() {
		// Dropping the pending runnable means a splash closed before 1500 ms will not start
		// MainActivity afterwards.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
