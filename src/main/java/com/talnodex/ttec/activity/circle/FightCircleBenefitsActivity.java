/*
 * Shows one circle activity passed in the intent under "circleActivity" and lets the user join it.
 * Tapping the fight button sends a FightBenefitsVo request with the user id and that activity's
 * id. A successful reply opens CircleBenefitsLaunchActivity with the same activity. initData runs
 * before initViews, so circleActivity is set before any click can use it.
 */
package com.talnodex.ttec.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.custom.model.circle.FightBenefitsVo;
import com.talnodex.ttec.model.CircleActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FightCircleBenefitsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton ibBack;
	private TextView tvTitle;
	private CircleActivity circleActivity;
	private Button btnFight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fight_benefits);
		initData();
		initViews();
	}

	private void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("活动");

		btnFight = (Button) findViewById(R.id.btnFight);
		btnFight.setOnClickListener(this);
	}

	private void initData() {
		circleActivity = (CircleActivity) getIntent().getSerializableExtra(
				"circleActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.btnFight:
			request();
			break;

		default:
			break;
		}
	}

	private void request() {
		// The waiting dialog is dismissed at the start of fightBenefits, whatever the outcome.
		createDialog(getString(R.string.waiting));
		FightBenefitsVo fightBenefitsVo = new FightBenefitsVo(userId,
				circleActivity.getId(),
				"http://m.app-host.example/foodtime/message/getMsgInter");
		fightBenefitsVo.request(getApplication(), "fightBenefits", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "fightBenefits")
	public void fightBenefits(JSONObject json) {
		dismissDialog();
		// A null reply is treated as a network failure.
		if (json == null) {
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				// "1" shows the server's desc message and "0" opens the launch screen; any other
				// result only closes the dialog.
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					Intent intent = new Intent(this,
							CircleBenefitsLaunchActivity.class);
					intent.putExtra("circleActivity", circleActivity);
					// The activity's id is also passed on its own under "objectId".
					intent.putExtra("objectId", circleActivity.getId());
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
