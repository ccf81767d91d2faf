/*
 * Collects a free-text complaint or suggestion and submits it for the logged-in user. The text
 * watcher shows the clear icon only while the box has text. The submit button trims the text into
 * description, checks that it is not empty, and then sends a request. The reply comes back to
 * submitAdvise on the UI thread under the key "submitAdvise", and a successful reply opens a
 * result screen and closes this one.
 */
package com.talnodex.ttec.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.custom.model.circle.SubmitAdviseVO;

import org.json.JSONObject;

/**
 * 意见建议
 *
 */
public class AdviseActivity extends BaseActivity implements OnClickListener {

	private EditText etContent;
	private ImageButton ibBack;
	private TextView tvTitle;
	private ImageView ivContentClear;
	private Button btnSubmit;
	
	/**
	 * Trimmed text captured on each submit tap; isFinish and requestSubmit both read it, so it
	 * must be set before either of them runs.
	 */
	private String description;//描述
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advise);
		initViews();
	}

	private void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("投诉&建议");
		etContent = (EditText) findViewById(R.id.etContent);
		etContent.addTextChangedListener(contentWatcher);
		ivContentClear = (ImageView) findViewById(R.id.ivContentClear);
		ivContentClear.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.btnSubmit:
			// Trimming means input made only of spaces becomes "" and is rejected by isFinish.
			description = etContent.getText().toString().trim();
			if (isFinish()) {
				requestSubmit();
			}
			break;
		case R.id.ivContentClear:
			// The watcher is detached so setText("") does not trigger afterTextChanged. The icon
			// is hidden by hand instead, and the watcher is re-attached for later typing.
			etContent.removeTextChangedListener(contentWatcher);
			etContent.setText("");
			ivContentClear.setVisibility(View.GONE);
			etContent.addTextChangedListener(contentWatcher);
			break;
		}

	}

	/**
	 * Returns false and shows a toast when the trimmed description is empty; any other text
	 * passes.
	 */
	private boolean isFinish() {
		boolean isFinish = true;
		if ("".equals(description)) {
			showToast("请输入问题描述");
			return isFinish = false;
		} 
		return isFinish;
	}

	// 提交请求
	private void requestSubmit() {
		// The waiting dialog stays up until submitAdvise dismisses it.
		createDialog(getString(R.string.waiting));
		SubmitAdviseVO submitCompainVO = new SubmitAdviseVO(
				ConfigInfo.getInstance().getUserId(), "", description);
		submitCompainVO.request(getApplication(), "submitAdvise", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "submitAdvise")
	public void submitAdvise(JSONObject json) {
		// Dismissed first so the dialog closes on every reply path, including a null reply.
		dismissDialog();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else {
			if (json != null) {
				try {
					String result = json.getString("result");
					// "1" carries an error message in desc and "0" means success; other values do
					// nothing. A missing key throws and is only logged.
					if ("1".equals(result)) {
						String desc = json.getString("desc");
						showToast(desc);
					} else if ("0".equals(result)) {
						Intent intent = new Intent(AdviseActivity.this,
								MsgResultActivity.class);
						intent.putExtra("title", "食光社");
						intent.putExtra("msg", "发送成功");
						intent.putExtra("msgExtra", "问题努力处理中，结果会发送至系统消息");
						startActivity(intent);
						// Finishing here means Back on the result screen does not return to the
						// filled-in form.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	TextWatcher contentWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				ivContentClear.setVisibility(View.GONE);
			} else {
				ivContentClear.setVisibility(View.VISIBLE);
			}
		}
	};
}
