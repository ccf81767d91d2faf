/*
 * Changes the user's mobile number through SMS verification. The send button checks that a phone
 * number was entered, starts a one-second countdown that disables the button, and requests a code.
 * The confirm button checks the phone and the code, then posts the change; on success the mobile
 * returned by the server is saved to ConfigInfo and the screen closes. A Timer thread posts
 * message 0 every second, and the handler updates the button on the main thread. The back button
 * and the back key both ask for confirmation before leaving.
 */
package com.talnodex.ttec.activity.person;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.custom.model.SMSVo;
import com.talnodex.ttec.custom.model.person.ChangeMobileVo;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**更换新手机号*/
public class NewMobileActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton ibBack;
    private TextView tvTitle;
    private EditText etPhone;
    private EditText etVerifyCode;
    private Button btnVerifyCode,btnConfirm;

    private String phone,verifyCode;

    private Timer timer;
    private TimerTask timerTask;

    private long startTime,currentTime,time;
    private Bundle bd;

    private SimpleDateFormat sdf = new SimpleDateFormat("s");
    /**
     * Timer tasks run off the main thread, so they only post messages; this handler changes the
     * button on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    currentTime = System.currentTimeMillis();
                    // Elapsed milliseconds since the send; for example, with a 60000 ms wait and
                    // 12500 ms elapsed, integer division shows "47s后重发".
                    time = currentTime-startTime;
                    // The countdown ends once one second or less remains, and the button is then
                    // restored.
                    if (time<Constants.TIME_WAIT-1000) {
                        btnVerifyCode.setText((Constants.TIME_WAIT - time)/1000+"s后重发");
                    }
                    else {
                        resetSendBtn();
                    }
                    break;
            }
        }
    };

    /**
     * Assumes timer was set by startTimerTask, which always runs before the sms request that can
     * call this.
     */
    private void resetSendBtn(){
        btnVerifyCode.setEnabled(true);
        timer.cancel();
        btnVerifyCode.setText("发送验证码");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mobile);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // timer exists only after the first send.
        if (timer != null) {
            timer.cancel();
        }
        // Drops queued ticks so the handler does not update views after the activity is destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private void startTimerTask(){
        btnVerifyCode.setEnabled(false);
        // Base time for every countdown tick.
        this.startTime = System.currentTimeMillis();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        timer = new Timer();
        // A zero delay makes the first tick, and the button label, appear at once.
        timer.schedule(timerTask,0,1000);
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("新手机");
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etVerifyCode=(EditText) findViewById(R.id.etVerifyCode);
        btnVerifyCode = (Button) findViewById(R.id.btnVerifyCode);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnVerifyCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVerifyCode://重新获取验证码
                if (isPhoneFinish()){
                    // The countdown starts before the request; smsBack resets it if the request
                    // fails.
                    startTimerTask();
                    SMSVo smsVo = new SMSVo(phone,"http://m.host.example"+"/foodtime/user/getVerifyCode");
                    smsVo.request(getApplication(),"sms",this);
                }
                break;
            case R.id.btnConfirm://保存
                if (isFinish()){
                    createDialog(getString(R.string.waiting));
                    // The change is tied to the stored user id and posted with the validated phone
                    // and code.
                    ChangeMobileVo changeMobileVo = new ChangeMobileVo(ConfigInfo.getInstance().getUserId(),phone,
                            verifyCode,"http://m.host.example"+"/foodtime/user/updateMobile");
                    changeMobileVo.request(getApplication(),"changeMobile",this);
                }
                break;
            case R.id.ibBack:
                exitRemind();
                break;

            default:
                break;
        }
    }

    private boolean isFinish(){
        boolean flag=false;
        // Also stores phone and verifyCode for the request, then checks for an empty phone, a
        // phone shorter than 11 characters, a phone that fails CommonUtils.phoneNumMatcher, and an
        // empty code; the first check that fails shows its toast.
        phone=etPhone.getText().toString().trim();
        verifyCode=etVerifyCode.getText().toString().trim();
        if ("".equals(phone)) {
            showToast(getString(R.string.new_phone_tips));
        }else if (phone.length()<11){
            showToast(getString(R.string.toast_mobile_error));
        }else if (!CommonUtils.phoneNumMatcher(phone)){
            showToast(getString(R.string.toast_mobile_error));
        }else if ("".equals(verifyCode)){
            showToast(getString(R.string.no_verify_code_tips));
        }else
            flag=true;
        return flag;
    }

    /**
     * Only checks that the phone is non-empty; the full format is checked on confirm.
     */
    private boolean isPhoneFinish(){
        boolean flag=false;
        phone=etPhone.getText().toString().trim();
        if ("".equals(phone)) {
            showToast(getString(R.string.new_phone_tips));
        }else
            flag=true;
        return flag;
    }

    @Response(thread = ResponseInvokThread.UI_THREAD, value = "sms")
    public void smsBack(JSONObject json) {
        if (!isNetWorkAvailable()) {
            resetSendBtn();
            showToast(getString(R.string.check_net));
        } else if (json == null) {
            resetSendBtn();
        } else {
            String result;
            try {
                result = json.getString("result");
                // Only "1" resets the button; on success the countdown keeps running.
                if ("1".equals(result)) {//获取失败
                    resetSendBtn();
                    String desc = json.getString("desc");
                    showToast(desc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Response(thread = ResponseInvokThread.UI_THREAD, value = "changeMobile")
    public void changeMobile(JSONObject json) {
        dismissDialog();
        // A null reply is reported as a network problem without checking the connection.
        if (json == null) {
            showToast("请检查网络");
        } else {
            String result;
            try {
                result = json.getString("result");
                if ("1".equals(result)) {//失败
                    String desc = json.getString("desc");
                    showToast(desc);
                }
                else if ("0".equals(result)) {//修改成功
                    // The mobile is read from data.user, so the number saved is the one the server
                    // confirms.
                    JSONObject jsonObject = json.getJSONObject("data").getJSONObject("user");
                    String mobile =jsonObject.getString("mobile");
                    ConfigInfo.getInstance().saveMobile(mobile);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the confirmation dialog replaces the default
        // back behaviour.
        if (keyCode== KeyEvent.KEYCODE_BACK) {
            exitRemind();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitRemind(){
        final DialogTwoButton dtb = new DialogTwoButton(this);
        dtb.setMessage("确认要放弃修改吗？");
        // The left button gives up the change and closes the screen; the right one only closes the
        // dialog.
        dtb.setOnLetButtonClick("放弃", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                dtb.dismiss();
            }
        });
        dtb.setOnRightButtonClick("继续", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dtb.dismiss();
            }
        });
        dtb.show();
    }
}
