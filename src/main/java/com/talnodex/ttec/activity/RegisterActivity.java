/*
 * Lets the user confirm a mobile number by SMS code before going on to choose a username. Phone
 * and invite number from the launching extras prefill the form. Tapping send starts a one-second
 * Timer whose ticks the main-thread handler turns into a resend countdown, and an "sms" request
 * goes out. Submitting validates the fields and sends a "verifyPhone" request, and the annotated
 * callbacks receive each reply on the UI thread, matched by those keys. The shared time field
 * makes back navigation ask first while a countdown runs.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.custom.model.SMSVo;
import com.talnodex.ttec.custom.model.VerifyPhoneVo;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号码和注册
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	// 标题
	private TextView tvTitle;
	// 返回
	private ImageButton ibBack;

	// 手机号码编辑框/验证码编辑框/邀请码编辑框
	private EditText etPhone, etVerifyCode, etInviteNum;

	// 发送验证码/提交按钮
	private Button btnVerifyCode, btnConfirm;

	/**
	 * Filled from the launching extras at first, then overwritten with trimmed field text by the
	 * validation methods; the success reply forwards these values.
	 */
	private String phone, verifyCode, inviteNum;

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * time is the elapsed milliseconds of the current countdown. It is 0 before any countdown and
	 * after a reset, and both back handlers test it.
	 */
	private long startTime, currentTime, time;// 当前系统时间的毫秒数
	// 显示剩余秒数
	private SimpleDateFormat sdf = new SimpleDateFormat("s");

	// 用户协议协议
	private TextView tvProtocol;

	// 接受通知前面的复选框
	private CheckBox cbNotice;

	// 用来在计时器中操作UI
	private Handler handler = new Handler() {
		// Runs on the main thread, so the timer thread never touches views itself. Elapsed time is
		// recomputed from the clock on each tick rather than counted. For example, if TIME_WAIT
		// were 60000 and 15000 ms had passed, the label would read "45s后重发"; once less than a
		// second would remain, the button is reset.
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

	private Bundle bd;
	

	/**
	 * Needs the timer created by startTimerTask. Zeroing time lets back navigation leave without
	 * asking.
	 */
	private void resetSendBtn() {
		btnVerifyCode.setEnabled(true);
		timer.cancel();
		time = 0;
		btnVerifyCode.setText("发送验证码");
	}

	/**
	 * Stopping the timer and dropping queued ticks keeps late messages from updating views of a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		handler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// initDatas must run before showBack, which writes the received values into views that
		// initViews looks up.
		initDatas();
		initViews();
		showBack();
	}	
	
	private void showBack(){
		//显示从注册界面传递回来的输入信息
		etPhone.setText(phone);
		etInviteNum.setText(inviteNum);
	}

	/***
	 * 获取从上一个界面传递过来的数据
	 */
	private void initDatas() {
		// Kept in a field so the success callback can reuse it, which forwards any other launching
		// extras as well.
		bd = getIntent().getExtras();
		if (bd != null) {
			phone = bd.getString("phone");
			inviteNum = bd.getString("inviteNum");
		}
	}
	
	/***
	 * 启动计时器
	 * 
	 */
	private void startTimerTask() {
		// Disabling the button first stops a second tap from starting another timer. Each start
		// builds a new Timer because a cancelled one cannot be rescheduled.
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

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.verify_title));

		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);

		etPhone = (EditText) findViewById(R.id.etPhone);
		etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
		etInviteNum = (EditText) findViewById(R.id.etInviteNum);
		btnVerifyCode = (Button) findViewById(R.id.btnVerifyCode);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnVerifyCode.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

		// 用户协议
		tvProtocol = (TextView) findViewById(R.id.tvProtocol);
		tvProtocol.setOnClickListener(this);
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
				// Only emptiness was checked. Length and format are checked on submit.
				startTimerTask();

				SMSVo smsVo = new SMSVo(phone, "http://m.service.example/foodtime/user/getVerifyCode");
				smsVo.request(getApplication(), "sms", this);
			}
			break;
		case R.id.btnConfirm:
			// 检验验证码
			if (isFinish()) {
				createDialog(getString(R.string.waiting));
				VerifyPhoneVo verifyPhoneVo = new VerifyPhoneVo(phone, verifyCode, inviteNum,
						Constants.VERIFY_PHONE_REGISTER, "http://m.service.example/foodtime/user/verifyPhone");
				verifyPhoneVo.request(getApplication(), "verifyPhone", this);
			}
			break;
		case R.id.tvProtocol:
			// 跳转到协议展示页
			Intent intent = new Intent(RegisterActivity.this, ProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.ibBack:
			// Goes straight to login when no countdown runs or less than a second remains;
			// otherwise it asks first. onKeyDown applies the same rule to the hardware back key.
			if (time == 0 || time >= Constants.TIME_WAIT - 1000) {
				Intent backIt = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(backIt);
				finish();
			} else {
				exitRemind();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads all three fields into the shared strings and toasts only the first failure. The checks
	 * run in order: phone present, at least 11 characters, accepted by the pattern check; code
	 * present; invite number empty or exactly 6 characters.
	 */
	private boolean isFinish() {
		boolean isFinish = false;
		// 获取输入的手机号码
		phone = etPhone.getText().toString().trim();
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
	 * 输入手机号之后需要的验证
	 * 
	 * @return
	 */
	private boolean isPhoneFinish() {
		boolean isFinish = false;
		// 获取输入的手机号码
		phone = etPhone.getText().toString().trim();
		if ("".equals(phone)) {
			showToast(getString(R.string.no_verity_phone_tips));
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
		// A null reply counts as a network failure and cancels the countdown so the user can retry
		// at once. Result "1" also stops it and shows the server's desc. Any other result leaves
		// the countdown running.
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

	/***
	 * 验证手机号，输入用户名和密码
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "verifyPhone")
	public void verifyPhoneBack(JSONObject json) {
		// On result "0" a bundle is created if there were no extras, then carries phone and invite
		// number to SetUsernameActivity. A JSONException is only printed.
		dismissDialog();
		if (json == null) {
			showToast("请检查网络");
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				}else if("0".equals(result)){//验证手机成功
					Intent intent = new Intent(RegisterActivity.this, SetUsernameActivity.class);
					if(bd == null){
						bd = new Bundle();
					}
					bd.putString("phone", phone);
					bd.putString("inviteNum", inviteNum);
					intent.putExtras(bd);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(time == 0 || time >= Constants.TIME_WAIT - 1000){
				Intent backIt = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(backIt);
				finish();
			}else{
				exitRemind();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The confirm button works only while the notice box is checked. Before the box first changes,
	 * its state comes from the layout.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
		// 第一个复选框的事件监听，是否接受通知
		if(isChecked){
			//当复选框选中时，注册按钮可以点击
			btnConfirm.setEnabled(true);
			btnConfirm.setTextColor(getResources().getColor(R.color.white));
		}else{
			//当复选框未选中时，注册按钮为默认状态
			btnConfirm.setEnabled(false);
			btnConfirm.setTextColor(getResources().getColor(R.color.text_hint));
		}
	}
	
	/**
	 * Giving up goes to login and discards the countdown. Continuing only closes the dialog.
	 */
	private void exitRemind() {
		final DialogTwoButton dtb = new DialogTwoButton(this);
		dtb.setMessage("放弃操作验证码需重新发送");
		dtb.setOnLetButtonClick("放弃", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent backIt = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(backIt);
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
