/*
 * Shows the activity_refound_reason layout and closes with RESULT_CANCELED through either its back
 * button or the hardware back key.
 */
package com.talnodex.ttec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.talnodex.ttec.R;

public class TestActivity extends BaseActivity {
	private ImageButton ib_go_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refound_reason);

		ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
		ib_go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
	}
	
	/**
	 * Both the ib_go_back button and the hardware back key come here, so the caller always
	 * receives RESULT_CANCELED.
	 */
	public  void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
