/*
 * Collects a password and its confirmation, checks them, and then either registers a new account
 * or resets the password for a phone number, depending on the "isRegister" extra. Values arrive in
 * the intent's Bundle from the previous step, and go back in it, so the password fields can be
 * restored when the user moves back and forth between this screen and SetUsernameActivity or
 * VerifyMobileActivity. The request tags "register" and "resetPassword" match the @Response values
 * of the two callbacks. On success, each callback stores the returned user profile and session in
 * ConfigInfo, broadcasts the login state and closes the screen.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.talnodex.ttec.custom.model.ResetPasswordVo;
import com.talnodex.ttec.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码设置
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	//密码设置标题
	private TextView tvTitle;
	
	//返回按钮
	private ImageButton ibBack;
	
	// 密码输入框
	private EditText etPassword;
	
	//重复输入密码
	private EditText etAgain;
	
	//确认按钮
	private Button btnConfirm;
	
	//显示隐藏密码
	private CheckBox cbShowPassword;
	
	//注册用户信息
	private String username,phone,password,again,inviteNum;
	
	/**
	 * The bundle received from the previous step. It is reused and extended when going back, so
	 * that step's own values (phone, username, inviteNum) travel with it.
	 */
	private Bundle bd;
	
	//标记为注册状态，否则为忘记密码
	private boolean isRegister = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		// initDatas must run before showBack so password and again are filled, and initViews must
		// run before it so the EditTexts exist.
		initDatas();
		initViews();
		showBack();
	}
	
	/**
	 * 显示返回数据
	 */
	private void showBack() {
		// Restores text the user typed before leaving for the previous step and coming back.
		etPassword.setText(password);
		etAgain.setText(again);
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// getExtras is null when the intent carried no extras; every field then keeps its default
		// and the screen stays in register mode.
		bd = getIntent().getExtras();
		if(null != bd){
			phone = bd.getString("phone");
			inviteNum = bd.getString("inviteNum");
			username = bd.getString("username");
			password = bd.getString("password");
			again = bd.getString("again");
			isRegister = bd.getBoolean("isRegister");
		}
	}

	private void initViews() {
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.password_title));
		
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		
		etPassword = (EditText) findViewById(R.id.etPassword);
		etAgain = (EditText) findViewById(R.id.etAgain);
		
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		
		cbShowPassword = (CheckBox) findViewById(R.id.cbShowPassword);
		cbShowPassword.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirm:
			// isFinish also copies the trimmed input into password and again, so the request below
			// uses exactly the validated text.
			if(isFinish()){
				// The dialog is closed in whichever callback receives the reply.
				createDialog(getString(R.string.waiting));
				if(isRegister){
					//注册
					RegisterVo registerVo = new RegisterVo(phone, "", inviteNum, username, password, Constants.REGISTER_TYPE_NORMAL, "http://m.appserver.example/api/user/register");
					// The tag "register" matches registerBack's @Response value, which routes the
					// server reply back to this activity on the UI thread.
					registerVo.request(getApplication(), "register", this);
				}else{
					//重新设置密码
					ResetPasswordVo resetPasswordVo = new ResetPasswordVo(phone, password, "http://m.appserver.example/api/user/updatePassword");
					// The tag "resetPassword" routes the reply to resetPasswordBack.
					resetPasswordVo.request(getApplication(), "resetPassword", this);
				}
			}
			break;
		case R.id.ibBack:
			Intent back = new Intent();
			// Back returns to the step that precedes this one in the current mode:
			// SetUsernameActivity when registering, VerifyMobileActivity when resetting.
			if(isRegister){
				back.setClass(SetPasswordActivity.this, SetUsernameActivity.class);
			}else{
				back.setClass(SetPasswordActivity.this, VerifyMobileActivity.class);
			}
			if(null == bd){
				bd = new Bundle();
			}
			// The typed values are stored under the same keys initDatas reads, so they reappear if
			// the user comes forward again.
			bd.putString("password", etPassword.getText().toString().trim());
			bd.putString("again", etAgain.getText().toString().trim());
			back.putExtras(bd);
			startActivity(back);
			// The previous step is started anew rather than resumed, so this screen is closed to
			// avoid stacking copies.
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 数据校验
	 * @return
	 */
	private boolean isFinish(){
		// The checks run in order and only the first failure shows a toast. For example, "12345"
		// twice passes the empty and equality checks but fails the 6-character minimum, while
		// "123456" and "123457" stop at the mismatch before length is checked.
		boolean flag = false ;
		password = etPassword.getText().toString().trim();
		again = etAgain.getText().toString().trim();
		
		if("".equals(password)){
			showToast(getString(R.string.no_password_tips));
		}else if("".equals(again)){
			showToast(getString(R.string.no_again_tips));
		}else if(!password.equals(again)){
			showToast(getString(R.string.no_equal_tips));
		}else if(password.length() < 6){
			showToast(getString(R.string.password_length_tips));
		}else{
			flag = true;
		}
		
		return flag;
	}

	/**
	 * 显示隐藏密码
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the digits plainly. Unchecked adds the password variation to mask them.
		// Both states keep the number class, so the keyboard stays numeric.
		if(isChecked){
			etPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
			etAgain.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else{
			etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			etAgain.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}
		// Puts each cursor at the end of its text after the input type changes.
		etPassword.setSelection(etPassword.getText().toString().trim().length());
		etAgain.setSelection(etAgain.getText().toString().trim().length());
	}
	
	/**
	 * 注册的回调方法
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "register")
	public void registerBack(JSONObject json){
		// Dismissed first so the dialog closes on every outcome, including a null reply or a parse
		// error.
		dismissDialog();
		// A null reply is treated as a network failure.
		if(json == null){
			showToast(getString(R.string.check_net));
			return ;
		}
		try {
			String result = json.getString("result");
			// "1" means the server refused and explains why in desc. "0" means success. Any other
			// value only closes the dialog.
			if("1".equals(result)){
				String desc = json.getString("desc");
				showToast(desc);
			}else if("0".equals(result)){
				JSONObject data = json.getJSONObject("data");
				JSONObject user = data.getJSONObject("user");
				long userId = user.getLong("id");
				String username = user.getString("loginName");
				String mobile = user.getString("mobile");
				int userLevel = user.getInt("userLevel");
				String userPhoto = user.getString("userPhoto");
				//保存用户信息
				ConfigInfo.getInstance().saveUsername(username);
				// Saves the password kept from this screen by isFinish, not a value from the
				// response.
				ConfigInfo.getInstance().savePassword(password);
				ConfigInfo.getInstance().saveUserId(userId);
				ConfigInfo.getInstance().saveMobile(mobile);
				ConfigInfo.getInstance().saveUserLevel(userLevel);
				ConfigInfo.getInstance().saveUserPhoto(userPhoto);
				// sessionId sits at the top level of the reply, not inside data.
				String sessionId = json.getString("sessionId");
				ConfigInfo.getInstance().saveSessionId(sessionId);
				//发送登录状态广播
				CommonUtils.loginStateBroadcast(SetPasswordActivity.this);
				finish();
			}
		} catch (JSONException e) {
			// If a key is missing, saves made before it stay in place, no toast is shown and the
			// screen remains open.
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置密码的回调方法
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "resetPassword")
	public void resetPasswordBack(JSONObject json){
		dismissDialog();
		if(json == null){
			showToast(getString(R.string.check_net));
			return ;
		}
		try {
			String result = json.getString("result");
			if("1".equals(result)){
				String desc = json.getString("desc");
				showToast(desc);
			}else if("0".equals(result)){
				// Shown before the user data is parsed, so it appears even if a later key is
				// missing.
				showToast("密码设置成功");
				JSONObject data = json.getJSONObject("data");
				JSONObject user = data.getJSONObject("user");
				long userId = user.getLong("id");
				String username = user.getString("loginName");
				String mobile = user.getString("mobile");
				int userLevel = user.getInt("userLevel");
				String userPhoto = user.getString("userPhoto");
				//保存用户信息
				ConfigInfo.getInstance().saveUserId(userId);
				ConfigInfo.getInstance().saveUsername(username);
				ConfigInfo.getInstance().savePassword(password);
				ConfigInfo.getInstance().saveMobile(mobile);
				ConfigInfo.getInstance().saveUserLevel(userLevel);
				ConfigInfo.getInstance().saveUserPhoto(userPhoto);
				String sessionId = json.getString("sessionId");
				ConfigInfo.getInstance().saveSessionId(sessionId);
				//发送登录状态广播
				CommonUtils.loginStateBroadcast(SetPasswordActivity.this);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重写设备实体按键方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the ibBack case. Returning true stops the default back handling from also
		// running.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent back = new Intent();
			if(isRegister){
				back.setClass(SetPasswordActivity.this, SetUsernameActivity.class);
			}else{
				back.setClass(SetPasswordActivity.this, VerifyMobileActivity.class);
			}
			if(null == bd){
				bd = new Bundle();
			}
			bd.putString("password", etPassword.getText().toString().trim());
			bd.putString("again", etAgain.getText().toString().trim());
			back.putExtras(bd);
			startActivity(back);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
