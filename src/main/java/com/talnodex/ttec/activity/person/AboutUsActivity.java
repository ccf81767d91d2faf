/*
 * About screen. It shows the app name from the string resources and the version name from
 * BuildConfig, and finishes when the back button is pressed.
 */
package com.talnodex.ttec.activity.person;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talnodex.ttec.BuildConfig;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;

/**
 * 关于我们：应用名称和版本号
 *
 */
public class AboutUsActivity extends BaseActivity {

	private ImageButton ibBack;
	private TextView tvTitle;
	private TextView tvAppName;
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("关于我们");
		tvAppName = (TextView) findViewById(R.id.tvAppName);
		// The name comes from R.string.app_name, so it follows the app's localised label.
		tvAppName.setText(getString(R.string.app_name));
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		// VERSION_NAME is fixed at build time, so the screen always shows the installed build's
		// version.
		tvVersion.setText("版本 " + BuildConfig.VERSION_NAME);
	}
}
