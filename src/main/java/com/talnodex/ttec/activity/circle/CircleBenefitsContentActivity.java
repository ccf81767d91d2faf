/*
 * Shows an editor for the benefit content of a circle activity that is passed in the starting
 * intent. The publish button reads the trimmed text into actiContent, and the back button closes
 * the screen.
 */
package com.talnodex.ttec.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.model.CircleActivity;

/**
 * 编辑福利信息
 */
public class CircleBenefitsContentActivity extends BaseActivity implements OnClickListener {

	private TextView tvTitle;
	private ImageButton ibBack;
	
	private EditText etBenefits;
	private TextView tvBenefits;
	
	private Button btnPublish;
	private CircleActivity circleActivity;
	private String actiContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_benefits);
		initData();
		initViews();
	}

	private void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.circle_benefits);
		// The layout's btnBenefits button is reused here and relabelled for publishing.
		btnPublish = (Button) findViewById(R.id.btnBenefits);
		btnPublish.setText("发布");
		btnPublish.setOnClickListener(this);
		etBenefits = (EditText) findViewById(R.id.etBenefits);
		tvBenefits = (TextView) findViewById(R.id.tvBenefits);
		tvBenefits.setText("福利内容");
	}
	
	private void initData() {
		Intent intent = getIntent();
		// The activity arrives as a Serializable extra under "circleActivity". If the extra is
		// absent, the field stays null.
		circleActivity = (CircleActivity) intent.getSerializableExtra("circleActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBenefits:
			// Trimming means text made only of spaces counts as empty in the check below.
			actiContent = etBenefits.getText().toString().trim();
			if("".equals(actiContent)){
				
			}else{
			}
			
			break;

		case R.id.ibBack:
			finish();
			break;
		default:
			break;
		}
	}
}
