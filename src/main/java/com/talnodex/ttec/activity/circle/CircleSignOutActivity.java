/*
 * Shows a static sign-out screen that closes when its back image button is tapped or the system
 * back key is pressed.
 */
package com.talnodex.ttec.activity.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;

public class CircleSignOutActivity extends BaseActivity {
	private ImageButton ib_go_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_out);

		ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);

		ib_go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
