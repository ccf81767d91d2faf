/*
 * Registers a new account in one step from mobile number, password, SMS code and an optional
 * invite number. Sending a code starts a one-second Timer whose ticks the main-thread handler
 * turns into a resend countdown, and an "sms" request goes out. Submitting validates every field
 * and sends a "register" request, and replies come back on the UI thread through the annotated
 * callbacks matched by those keys. A successful reply stores the returned user details, the
 * entered password and the session id in ConfigInfo, broadcasts the login state and closes the
 * screen. The shared time field makes back navigation ask before abandoning a running countdown.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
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
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.custom.model.RegisterVo;
import com.talnodex.ttec.custom.model.SMSVo;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 快速注册界面
 * 
 */
public class RegisterFastActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	// 标题
	private TextView tvTitle;
	//快速登录
	private TextView tvList;
	// 返回
	private ImageButton ibBack;

	// 手机号码编辑框/密码编辑框/重复密码编辑框/验证码编辑框/邀请人编辑框
	private EditText etUsername, etPassword, etAgain, etVerifyCode, etInviteNum;

	// 发送验证码/确定按钮
	private Button btnVerifyCode, btnConfirm;

	// 用户名,密码/重复密码,验证码,邀请人
	private String phone, password, again, verifyCode, inviteNum;

	// 定义计时器
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * time is the elapsed milliseconds of the running countdown. It is 0 when none runs or after a
	 * reset, and back handling reads it.
	 */
	private long startTime, currentTime, time;// 当前系统时间的毫秒数
	// 显示剩余秒数
	private SimpleDateFormat sdf = new SimpleDateFormat("s");

	// 用户协议
	private TextView tvProtocol;

	// 接受通知前面的复选框
	private CheckBox cbNotice;
	// 密码显示的复选框
	private CheckBox cbShowPassword;

	private String requestType = "";

	// 用来在计时器中操作UI
	private Handler handler = new Handler() {
		// Elapsed time is recomputed from the clock on each tick, so a delayed tick does not
		// stretch the countdown. For example, if TIME_WAIT were 60000 and 30500 ms had passed,
		// 29500 / 1000 gives "29s后重发" because integer division drops the fraction.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				currentTime = System.currentTimeMillis();
				time = currentTime - startTime;
				if (time < Constants.TIME_WAIT - 1000) {
					btnVerifyCode.setText((Constants.TIME_WAIT - time) / 1000 + "s后重发");
				} else {
					resetSendBtn();
				}
				break;
			}
		};
	};

	/**
	 * Requires the timer made by startTimerTask. Zeroing time lets back navigation close without
	 * the reminder.
	 */
	private void resetSendBtn() {
		btnVerifyCode.setEnabled(true);
		timer.cancel();
		time = 0;
		btnVerifyCode.setText("发送验证码");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_fast);
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// A null token removes every pending callback and message, including ticks still queued
		// after the timer stops.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.register_title));
		// 在标题栏上显示可以直接登录
		tvList = (TextView) findViewById(R.id.tvList);
		// The title bar's extra text view acts here as a shortcut to login.
		tvList.setText(getResources().getString(R.string.login));
		tvList.setVisibility(View.VISIBLE);
		tvList.setOnClickListener(this);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);

		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etAgain = (EditText) findViewById(R.id.etAgain);
		etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
		etInviteNum = (EditText) findViewById(R.id.etInviteNum);
		btnVerifyCode = (Button) findViewById(R.id.btnVerifyCode);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		tvProtocol = (TextView) findViewById(R.id.tvProtocol);
		btnVerifyCode.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		tvProtocol.setOnClickListener(this);
		// 获取显示密码的复选框
		cbShowPassword = (CheckBox) findViewById(R.id.cbShowPassword);
		cbShowPassword.setOnCheckedChangeListener(this);
		// 获取系统通知的复选框
		cbNotice = (CheckBox) findViewById(R.id.cbNotice);
		cbNotice.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnVerifyCode:
			// 发送验证码
			// 得到手机号
			if (isPhoneFinish()) {
				// The countdown starts before the request goes out, so the button is locked while
				// the reply is pending.
				startTimerTask();
				SMSVo smsVo = new SMSVo(phone, "http://m.service.example/foodtime/user/getVerifyCode");
				smsVo.request(getApplication(), "sms", this);
			}
			break;
		case R.id.btnConfirm:
			// 注册
			if (isFinish()) {
				createDialog(getString(R.string.waiting));
				// The entered password travels in the same request as the code, so no separate
				// verification step comes before registration.
				RegisterVo registerVo = new RegisterVo(phone, verifyCode, inviteNum,
						"", password,Constants.REGISTER_TYPE_FAST ,"http://m.service.example/foodtime/user/register");
				registerVo.request(getApplication(), "register", this);
			}
			break;
		case R.id.tvProtocol:
			// 跳转到协议展示界面
			Intent intent = new Intent(RegisterFastActivity.this, ProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.ibBack:
			// Unlike the verify screen, back only finishes and returns to whatever activity lies
			// beneath.
			if (time == 0 || time >= Constants.TIME_WAIT - 1000) {
				finish();
			} else {
				exitRemind();
			}
			break;
		case R.id.tvList:
			Intent login = new Intent(RegisterFastActivity.this, LoginActivity.class);
			// The screen closes after launching login, so back from login does not return here.
			login.putExtra("isOnlyLogin", true);
			startActivity(login);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads all five fields and toasts only the first failure. Phone must be present, at least 11
	 * characters and accepted by the pattern check. Both password fields must be present and
	 * equal, and a mismatch is reported before the 6-character minimum. The code must be present,
	 * and the invite number must be empty or exactly 6 characters. Trimming means leading and
	 * trailing spaces in passwords are ignored.
	 */
	private boolean isFinish() {
		boolean isFinish = false;
		// 获取输入的用户名
		phone = etUsername.getText().toString().trim();
		// 获取输入的密码
		password = etPassword.getText().toString().trim();
		// 获取重新输入的密码
		again = etAgain.getText().toString().trim();
		// 获取验证码同信息
		verifyCode = etVerifyCode.getText().toString().trim();
		// 邀请人号码
		inviteNum = etInviteNum.getText().toString().trim();

		if ("".equals(phone)) {
			showToast(getString(R.string.no_verity_phone_tips));
		} else if (phone.length() < 11) {
			showToast(getString(R.string.toast_mobile_error));
		} else if (!CommonUtils.phoneNumMatcher(phone)) {
			showToast(getString(R.string.toast_mobile_error));
		} else if ("".equals(password)) {
			showToast(getString(R.string.no_password_tips));
		} else if ("".equals(again)) {
			showToast(getString(R.string.no_again_tips));
		} else if (!password.equals(again)) {
			showToast(getString(R.string.no_equal_tips));
		} else if (password.length() < 6) {
			showToast(getString(R.string.password_length_tips));
		} else if ("".equals(verifyCode)) {
			showToast(getString(R.string.no_verify_code_tips));
		} else if (!"".equals(inviteNum) && inviteNum.length() != 6) {
			showToast(getString(R.string.invite_number_error));
		} else {
			isFinish = true;
		}
		return isFinish;
	}

	/***
	 * 短信验证码的返回
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "sms")
	public void smsBack(JSONObject json) {
		// A null reply counts as a network failure and cancels the countdown for an immediate
		// retry. Result "1" also stops it and shows the server's desc. Any other result keeps it
		// running.
		if (json == null) {
			resetSendBtn();
			showToast(getString(R.string.check_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					resetSendBtn();
					String desc = json.getString("desc");
					showToast(desc);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "register")
	public void registerBack(JSONObject json) {
		// The waiting dialog closes first, whatever the outcome.
		dismissDialog();
		if (json == null) {
			showToast(getString(R.string.check_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				}else if("0".equals(result)){
					//取出json中的用户信息
					JSONObject user = json.getJSONObject("data").getJSONObject("user");
					// The user object sits under data, and sessionId sits at the top level. A
					// missing user field throws before anything is saved. A missing sessionId
					// throws after the user details are saved, which skips the broadcast and
					// finish. In both cases the exception is only printed.
					long userId = user.getLong("id");
					String username = user.getString("loginName");
					String mobile = user.getString("mobile");
					int userLevel = user.getInt("userLevel");
					String userPhoto = user.getString("userPhoto");
					
					//将需要展示的用户信息存入沙盒中
					ConfigInfo.getInstance().saveUsername(username);
					// The stored password is the one typed here, not a value from the reply.
					ConfigInfo.getInstance().savePassword(password);
					ConfigInfo.getInstance().saveUserId(userId);
					ConfigInfo.getInstance().saveMobile(mobile);
					ConfigInfo.getInstance().saveUserLevel(userLevel);
					ConfigInfo.getInstance().saveUserPhoto(userPhoto);
					
					//获取sessionId并存入沙盒
					String sessionId = json.getString("sessionId");
					ConfigInfo.getInstance().saveSessionId(sessionId);
					
					CommonUtils.loginStateBroadcast(this);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * 输入手机号之后需要的验证
	 * 
	 * @return
	 */
	private boolean isPhoneFinish() {
		// Only emptiness is checked before sending. Length and format are checked on submit.
		boolean isFinish = false;
		// 获取输入的手机号码
		phone = etUsername.getText().toString().trim();
		if ("".equals(phone)) {
			showToast(getString(R.string.no_verity_phone_tips));
		} else {
			isFinish = true;
		}
		return isFinish;
	}

	/***
	 * 启动计时器
	 * 
	 */
	private void startTimerTask() {
		// Disabling first blocks a second timer. A new Timer is built on each start because a
		// cancelled one cannot be rescheduled.
		btnVerifyCode.setEnabled(false);
		startTime = System.currentTimeMillis();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(time == 0 || time >= Constants.TIME_WAIT - 1000){
				finish();
			}else{
				exitRemind();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both checkboxes share this listener, dispatched by view id.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 根据复选框的id进行相应的逻辑判断
		switch (buttonView.getId()) {
		// 第一个复选框的事件监听，是否显示格式化后的密码
		case R.id.cbShowPassword:
			// Both password fields switch together between plain and password-masked numeric
			// input, so they always show the same way. The numeric class keeps the number keyboard
			// in either state.
			if (isChecked) {
				// 当CheckBox选中时，将密码字符显示出来
				etPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				// 当CheckBox选中时，将重复密码字符显示出来
				etAgain.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				etAgain.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			}
			break;
		case R.id.cbNotice:
			// Registration can be submitted only while the notice box is checked.
			if(isChecked){
				//当复选框选中时，注册按钮可以点击
				btnConfirm.setEnabled(true);
				btnConfirm.setTextColor(getResources().getColor(R.color.white));
			}else{
				//当复选框未选中时，注册按钮为默认状态
				btnConfirm.setEnabled(false);
				btnConfirm.setTextColor(getResources().getColor(R.color.text_hint));
			}
			break;
		default:
			break;
		}
	}
	
	/***
	 * 取消输入验证码退出提醒
	 */
	private void exitRemind(){
		// Giving up just finishes this screen and discards the countdown. Continuing only
		// dismisses the dialog.
		final DialogTwoButton dtb = new DialogTwoButton(this);		
		dtb.setMessage("放弃操作验证码需重新发送");
		dtb.setOnLetButtonClick("放弃", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dtb.dismiss();
			}
		});
		dtb.setOnRightButtonClick("继续", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dtb.dismiss();
			}
		});
		dtb.show();
	}
}
