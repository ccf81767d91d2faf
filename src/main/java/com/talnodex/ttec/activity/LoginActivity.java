/*
 * Collects a phone number and password, sends them to the login service, and on success saves the
 * returned profile and session into the shared ConfigInfo singleton before asking for the user's
 * circle role. Replies reach the methods annotated with @Response whose value matches the key
 * given to request ("login" or "circleRole"), and they run on the UI thread. The caller gets
 * RESULT_OK as soon as login succeeds, but the screen closes only after the role reply is parsed.
 * The back, cancel and forgot-password paths report RESULT_CANCELED, and the isOnlyLogin extra
 * hides registration and is passed on to password recovery.
 */
package com.talnodex.ttec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.custom.model.CircleRoleVo;
import com.talnodex.ttec.custom.model.LoginVo;
import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private EditText etUsername, etPassword;
	private CheckBox cbShowPassword;
	private Button btnLogin, btnRegister;
	private ImageButton ibBack, ibAdd;
	private TextView tvTitle, tvForgetPassword;
	/**
	 * Filled by isFinish on each login tap; loginBack later saves this typed password, since the
	 * server reply is not read for one.
	 */
	private String phone, password;
	private static final int requestCode_regist = 0;
	private boolean isOnlyLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Defaults to false when the extra is absent, so the register button stays visible.
		isOnlyLogin = getIntent().getBooleanExtra("isOnlyLogin", false);
		initViews();
	}

	/**
	 * 初始化相关view
	 * 
	 */
	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.app_name));

		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);

		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		cbShowPassword = (CheckBox) findViewById(R.id.cbShowPassword);
		cbShowPassword.setOnCheckedChangeListener(this);

		tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
		tvForgetPassword.setOnClickListener(this);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		if (isOnlyLogin) {
			btnRegister.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvForgetPassword:
			Intent it = new Intent(LoginActivity.this,
					VerifyMobileActivity.class);
			Bundle bd = new Bundle();
			bd.putBoolean("isOnlyLogin", isOnlyLogin);
			it.putExtras(bd);
			startActivity(it);
			// The recovery screen is started and this one closes as cancelled, so a caller waiting
			// for a login result sees a cancel.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btnLogin:
			// isFinish also refreshes phone and password from the fields, so it must run before
			// LoginVo is built.
			if (isFinish()) {
				createDialog(getString(R.string.waiting));
				LoginVo loginVo = new LoginVo(phone, password,
						"http://m.service.example/foodtime/user/login");
				loginVo.request(getApplication(), "login", this);
			}
			break;
		case R.id.btnRegister:
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ibBack:
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 检查是否输入完全
	 */
	private boolean isFinish() {
		// Inputs are trimmed, so whitespace-only counts as empty; phone is checked first, so with
		// both empty only the phone tip is shown.
		boolean f = false;
		phone = etUsername.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		if ("".equals(phone)) {
			showToast(getString(R.string.no_phone_tips));
		} else if ("".equals(password)) {
			showToast(getString(R.string.no_password_tips));
		} else {
			f = true;
		}
		return f;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Both states keep TYPE_CLASS_NUMBER so the keyboard stays numeric; only the password
			// variation that masks the digits is toggled.
			etPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			etPassword.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}
		// Changing the input type moves the cursor, so it is put back at the end of the trimmed
		// text.
		etPassword.setSelection(etPassword.getText().toString().trim().length());
	}

	/**
	 * 登录回调
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "login")
	public void loginBack(JSONObject json) {
		dismissDialog();
		// A null reply is treated as a network failure.
		if (json == null) {
			showToast(getString(R.string.check_net));
		} else {
			try {
				String result = json.getString("result");
				// "1" means failure with a message in desc and "0" means success; any other value
				// only leaves the dialog dismissed.
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					JSONObject data = json.getJSONObject("data");
					// 保存用户信息
					JSONObject user = data.getJSONObject("user");
					long userId = user.getLong("id");
					String username = user.getString("loginName");
					String mobile = user.getString("mobile");
					int userLevel = user.getInt("userLevel");
					String userPhoto = user.getString("userPhoto");
					int isMaster = user.getInt("groupMaster");
					int isExpert = user.getInt("isExpert");
					ConfigInfo.getInstance().saveUserId(userId);
					ConfigInfo.getInstance().saveUsername(username);
					ConfigInfo.getInstance().savePassword(password);
					ConfigInfo.getInstance().saveMobile(mobile);
					ConfigInfo.getInstance().saveUserLevel(userLevel);
					ConfigInfo.getInstance().saveUserPhoto(userPhoto);
					// Any non-zero flag counts as true, e.g. 2 saves true.
					ConfigInfo.getInstance().saveIsMaster(
							isMaster == 0 ? false : true);
					ConfigInfo.getInstance().saveIsExpert(
							isExpert == 0 ? false : true);
					String sessionId = json.getString("sessionId");
					ConfigInfo.getInstance().saveSessionId(sessionId);
					CommonUtils.loginStateBroadcast(this);
					// Success is reported before the role request, so the caller sees RESULT_OK
					// even if that request fails.
					setResult(Activity.RESULT_OK);
					CircleRoleVo vo = new CircleRoleVo(ConfigInfo.getInstance()
							.getUserId(),
							"http://m.service.example/foodtime/user/judgeGroupInfo");
					vo.request(getApplication(), "circleRole", this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 角色回调
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "circleRole")
	public void circleRole(JSONObject json) {
		dismissDialog();
		if (json == null) {
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					JSONObject data = json.getJSONObject("data");
					// Overwrites the master flag saved from groupMaster in loginBack.
					int isMaster = data.getInt("isMaster");
					// 保存角色信息
					ConfigInfo.getInstance().saveIsMaster(
							isMaster == 0 ? false : true);
					// Saves -1 as the circle id when the reply has no "group" object.
					ConfigInfo
							.getInstance()
							.saveCircleId(
									data.has("group") ? data.getJSONObject(
											"group").getLong("id") : -1);
				}
				// Reached for result "1", "0" or any other value, but not when json is null or
				// parsing throws, so in those cases the screen stays open.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child returning RESULT_OK closes this screen with success; the request code is not
		// checked.
		if (resultCode == RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

}
