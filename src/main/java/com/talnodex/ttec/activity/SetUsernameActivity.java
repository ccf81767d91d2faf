/*
 * Lets the user enter a username in one of two modes chosen by the "isEditName" extra. In
 * registration mode it is the step between RegisterActivity and SetPasswordActivity: it forwards
 * the name in the shared Bundle and marks the next step as registering. In edit mode it pre-fills
 * the stored name from ConfigInfo, sends a change request tagged "changeUsername", and saves the
 * name the server returns. A TextWatcher removes every character that is not an ASCII letter,
 * digit or CJK ideograph, and caps the text at 10 characters.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.custom.model.person.ChangeUsernameVo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SetUsernameActivity.
 * 设置用户名
 */
public class SetUsernameActivity extends BaseActivity implements View.OnClickListener {
	
	/** 用户名设置标题. */
	private TextView tvTitle;
	
	/** 返回按钮. */
	private ImageButton ibBack;
	
	/** 用户名输入框. */
	private EditText etUsername;
	
	/** 下一步按按钮. */
	private Button btnNext;
	
	/** 删除输入内容的按钮. */
	private ImageView iv_del_input;
	
	/** 用户名. */
	private String username;
	
	/**
	 * The extras from RegisterActivity, read only in registration mode. In edit mode it stays null
	 * unless back navigation creates one.
	 */
	private Bundle bd;
	
	/**
	 * Read from the "isEditName" extra, false when absent.
	 */
	private boolean isEditName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_username);
		
		isEditName = getIntent().getBooleanExtra("isEditName", false);
		
		if(!isEditName){
			bd = getIntent().getExtras();
			if(null != bd){
				username = bd.getString("username");
			}
		}
		
		// Must run before the text is set below, because setText fires the watcher, which toggles
		// iv_del_input.
		initViews();
		
		if(isEditName){
			etUsername.setText(ConfigInfo.getInstance().getUsername());
			if(TextUtils.isEmpty(ConfigInfo.getInstance().getUsername())){
				iv_del_input.setVisibility(View.GONE);
			}else{
				iv_del_input.setVisibility(View.VISIBLE);
			}
			// Overrides the title and button text that initViews just set.
			btnNext.setText("完成");
			tvTitle.setText("修改");
			
		}else{
			etUsername.setText(username);
			// Setting the text has already run the watcher, which shows the delete icon when a
			// name was restored. This line hides it again until the next edit.
			iv_del_input.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 初始化控件.
	 */
	private void initViews() {
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.username_title));
		
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		
		etUsername = (EditText) findViewById(R.id.etUsername);
		etUsername.addTextChangedListener(new TextWatcher() {  
			        // Holds the edit span first and then the cleaned text length. afterTextChanged
			        // reads it to enforce the limit.
			        private int cou = 0;  
			        int selectionEnd = 0;  
			        @Override  
			        public void onTextChanged(CharSequence s, int start, int before,  
			                int count) {  
			                cou = before + count;  
			                String editable = etUsername.getText().toString();  
			                // Matches anything outside ASCII letters, digits and the range U+4E00
			                // to U+9FA5. For example, "ab_c中1!" becomes "abc中1".
			                String regEx="[^a-zA-Z\\d\\u4e00-\\u9fa5]";//正则表达式，匹配中英文和数字以外的字符  
			                Pattern p = Pattern.compile(regEx);     
			                Matcher m = p.matcher(editable);     
			                editable=m.replaceAll("");  
			                // Rewrites only when something was stripped. setText re-enters this
			                // watcher, but the second pass finds nothing to remove, so it stops
			                // there.
			                if (!editable.equals(etUsername.getText().toString())) {  
			                        etUsername.setText(editable);  
			                }  
			                etUsername.setSelection(etUsername.length());  
			                // Replaced with the full cleaned length, so the 10-character check
			                // applies to the whole text and not to the size of the edit.
			                cou = etUsername.length();  
			                if(TextUtils.isEmpty(etUsername.getText().toString())){
			                	iv_del_input.setVisibility(View.GONE);
			                }else{
			                	iv_del_input.setVisibility(View.VISIBLE);
			                }
			        }  
			  
			        @Override  
			        public void beforeTextChanged(CharSequence s, int start, int count,  
			                int after) {  
			        }  
			  
			        @Override  
			        public void afterTextChanged(Editable s) {  
			        		// 当输入字符个数超过10个的时候  
			                if (cou>10)  
			                {  
			                        // 拿到当前文本框中光标结束位置  
			                        selectionEnd = etUsername.getSelectionEnd();  
			                        // With the cursor at the end, an 11th character gives
			                        // delete(10, 11) and leaves 10 characters.
			                        s.delete(10, selectionEnd); // 删除多余输入的字  
			                        // Re-enters the watcher. The cleaned length is then 10, which
			                        // does not exceed the limit, so the trimming stops.
			                        etUsername.setText(s.toString());  
			                }  
			        }  
			});  		
		
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		
		iv_del_input = (ImageView) findViewById(R.id.iv_del_input);
		iv_del_input.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_del_input:
			// Clearing fires the watcher, which hides this icon.
			etUsername.setText("");
			break;
		case R.id.btnNext:
			// Network availability is checked before both paths, including plain navigation during
			// registration.
			if(isNetWorkAvailable()){
				username = etUsername.getText().toString().trim();
				// Edit mode validates and sends the request. The return skips the registration
				// navigation below.
				if(isEditName){
					if(isFinish()){
						changeUsername();
					}
					return;
				}
				Intent intent = new Intent(SetUsernameActivity.this, SetPasswordActivity.class);
				if(null == bd){
					bd = new Bundle();
				}
				bd.putString("username", username);
				// Makes SetPasswordActivity register rather than reset. The bundle still carries
				// the earlier step's extras, such as phone and inviteNum.
				bd.putBoolean("isRegister", true);
				intent.putExtras(bd);
				startActivity(intent);
				// The next step is started anew, so this screen closes.
				finish();
			}else{
				showToast(getString(R.string.check_net));
			}
			break;
		case R.id.ibBack:
			if(isEditName){
				finish();
			}else{
				// Registration mode returns to RegisterActivity with the typed name, so it can be
				// restored when coming forward again.
				Intent back = new Intent(SetUsernameActivity.this, RegisterActivity.class);
				if(null == bd){
					bd = new Bundle();
				}
				bd.putString("username", etUsername.getText().toString().trim());
				back.putExtras(bd);
				startActivity(back);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更改用户名.
	 */
	private void changeUsername(){
		createDialog(getString(R.string.waiting));
		// The tag "changeUsername" routes the reply to the overload annotated with the same value.
		ChangeUsernameVo changeUsernameVo = new ChangeUsernameVo(ConfigInfo.getInstance().getUserId(), username, "http://m.appserver.example/api/user/updateLoginName");
		changeUsernameVo.request(getApplication(), "changeUsername", this);
	}
	
	/**
	 * The changeUsername回调方法.
	 *
	 * @param json the json
	 */
	@Response(thread=ResponseInvokThread.UI_THREAD, value="changeUsername")
	public void changeUsername(JSONObject json){
		dismissDialog();
		// The network is checked again when the reply arrives. If it is unavailable, the reply is
		// ignored. A null reply returns without a toast.
		if(!isNetWorkAvailable()){
			showToast(getString(R.string.check_net));
			return;
		}
		if(json == null){
			return ;
		}
		try {
			String result = json.getString("result");
			if("1".equals(result)){
				String desc = json.getString("desc");
				showToast(desc);
			}else if("0".equals(result)){
				JSONObject data = json.getJSONObject("data");
				JSONObject user = data.getJSONObject("user");
				String loginName = user.getString("loginName");
				// Stores the loginName returned by the server, not the typed text.
				ConfigInfo.getInstance().saveUsername(loginName);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 数据校验.
	 *
	 * @return true, if is finish
	 */
	private boolean isFinish(){
		// Only an empty name is rejected here, because the watcher already limits its characters
		// and length.
		boolean flag = true ;
		if("".equals(username)){
			showToast(getString(R.string.no_username_tips));
			flag = false;
		}
		return flag;
	}
	
	
	/**
	 * 重写设备实体按键方法.
	 *
	 * @param keyCode the key code
	 * @param event the event
	 * @return true, if successful
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same behavior as ibBack. Returning true stops the default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isEditName){
				finish();
			}else{
				Intent back = new Intent(SetUsernameActivity.this, RegisterActivity.class);
				if(null == bd){
					bd = new Bundle();
				}
				bd.putString("username", etUsername.getText().toString().trim());
				back.putExtras(bd);
				startActivity(back);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
