/*
 * Screen for the user agreement. It loads activity_protocol, sets the title and finishes when the
 * back button is pressed. It sets no text beyond the title.
 */
package com.talnodex.ttec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talnodex.ttec.R;

/**
 * 用户协议展示页（协议正文未提供，只有标题）
 *
 */
public class ProtocolActivity extends BaseActivity {

	private ImageButton ibBack;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);

		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish returns to whichever screen opened this one.
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("用户协议");
	}
}
