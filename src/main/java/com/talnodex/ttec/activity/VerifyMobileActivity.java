/*
 * Lets the user confirm a phone number with an SMS code and, on success, passes the number on to
 * SetPasswordActivity. The send button starts a Timer that posts message 0 to the handler each
 * second, and the handler redraws a countdown on the button until the wait ends and resetSendBtn
 * re-enables it. The two request callbacks are matched to their calls by the tags "sms" and
 * "verifyPhone". The shared time field also acts as a flag: while it is nonzero and below the wait
 * limit, both back paths ask for confirmation before leaving.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * 验证手机号界面
 *
 */
public class VerifyMobileActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ibBack;
    private TextView tvTitle;
    private RelativeLayout rlInviteNum;
    private LinearLayout llProtocol;
    private ImageView ivLineUp;
    private ImageView ivLineDown;

    private EditText etPhone;
    private EditText etVerifyCode;
    private Button btnVerifyCode;
    private Button btnConfirm;

    /**
     * Set from the intent extras, then overwritten from the text box by isPhoneFinish or isFinish
     * before each request.
     */
    private String phone;
    private String verifyCode;
    /**
     * Extras of the launching intent; may be null, and is passed on to LoginActivity or
     * SetPasswordActivity.
     */
    private Bundle bundle;

    /**
     * True when opened from safety management: the phone box is prefilled and locked, and leaving
     * simply finishes instead of opening LoginActivity.
     */
    private boolean isSafetyMgr;
    private String requestType = "";
    private long startTime;
    private long currentTime;
    /**
     * Milliseconds elapsed since the code was sent; 0 means no countdown is running.
     */
    private long time;
    private SimpleDateFormat sdf = new SimpleDateFormat("s");
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Created on the thread that builds the activity, so ticks posted from the Timer thread are
     * handled on the thread that may change the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    currentTime = System.currentTimeMillis();
                    time = currentTime - startTime;
                    // Stops one second early so the label never shows 0s. Example with a wait of
                    // 60000 ms: after 15400 ms it shows (60000 - 15400) / 1000 = 44s, and once
                    // 59000 ms or more have passed the button is reset.
                    if (time < Constants.TIME_WAIT - 1000) {
                        btnVerifyCode.setText((Constants.TIME_WAIT - time) / 1000 + "s后重发");
                    } else {
                        resetSendBtn();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 重置发送按钮
     */
    private void resetSendBtn() {
        // Also called from smsBack when sending fails, so the user can try again at once; setting
        // time to 0 makes back navigation skip the leave prompt.
        btnVerifyCode.setEnabled(true);
        timer.cancel();
        time = 0;
        btnVerifyCode.setText("发送验证码");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Order matters: showBack reads both the phone from the extras and the etPhone view.
        initDatas();
        initViews();
        showBack();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks and drops any queued tick so the handler does not touch views after
        // destruction; timer is null if no code was ever sent.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeMessages(0);
        super.onDestroy();
    }

    private void showBack() {
        if (isSafetyMgr) {
            etPhone.setText(phone);
            etPhone.setEnabled(false);
        }
    }

    private void initDatas() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone");
            isSafetyMgr = bundle.getBoolean("isSafetyMgr", false);
        }
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.verify_title));
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.etPhone);
        etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
        btnVerifyCode = (Button) findViewById(R.id.btnVerifyCode);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        btnVerifyCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        rlInviteNum = (RelativeLayout) findViewById(R.id.rlInviteNum);
        llProtocol = (LinearLayout) findViewById(R.id.llProtocol);
        ivLineUp = (ImageView) findViewById(R.id.ivLineUp);
        ivLineDown = (ImageView) findViewById(R.id.ivLineDown);

        // The shared registration layout is reused, so its invite-number and protocol rows and
        // their divider lines are hidden.
        ivLineUp.setVisibility(View.GONE);
        ivLineDown.setVisibility(View.GONE);
        rlInviteNum.setVisibility(View.GONE);
        llProtocol.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnVerifyCode:
                // Only checks that the box is not empty; the full format check runs in isFinish on
                // confirm.
                if (isPhoneFinish()) {
                    // The countdown starts before the request; smsBack undoes it if the request
                    // fails.
                    startTimerTask();
                    SMSVo smsVo = new SMSVo(phone, "http://m.shop.example/foodtime/user/getVerifyCode");
                    smsVo.request(getApplication(), "sms", this);
                }

                break;
            case R.id.btnConfirm:
                // On success the waiting dialog stays up until verifyPhoneBack dismisses it.
                if (isFinish()) {
                    createDialog(getString(R.string.waiting));

                    VerifyPhoneVo verifyPhoneVo = new VerifyPhoneVo(phone, verifyCode, "", Constants.VERIFY_PHONE_UPDATE, "http://m.shop.example/foodtime/user/verifyPhone");
                    verifyPhoneVo.request(getApplication(), "verifyPhone", this);
                }
                break;
            case R.id.ibBack:
                // Same leave rule as the back key in onKeyDown.
                if (time != 0 && time < Constants.TIME_WAIT - 1000) {
                    exitRemind();
                } else {
                    if (isSafetyMgr) {
                        finish();
                    } else {
                        Intent intent = new Intent(VerifyMobileActivity.this, LoginActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 检查是否输入完整
     *
     * @return
     */
    private boolean isFinish() {
        boolean bRet = false;
        phone = etPhone.getText().toString().trim();
        verifyCode = etVerifyCode.getText().toString().trim();

        // Checks run in order and only the first failure is shown: empty phone, fewer than 11
        // characters, mismatch in CommonUtils.phoneNumMatcher, then empty code.
        if ("".equals(phone)) {
            showToast(getString(R.string.no_verity_phone_tips));
        } else if (phone.length() < 11) {
            showToast(getString(R.string.toast_mobile_error));
        } else if (!CommonUtils.phoneNumMatcher(phone)) {
            showToast(getString(R.string.toast_mobile_error));
        } else if ("".equals(verifyCode)) {
            showToast(getString(R.string.no_verify_code_tips));
        } else {
            bRet = true;
        }
        return bRet;
    }

    private void startTimerTask() {
        btnVerifyCode.setEnabled(false);

        startTime = System.currentTimeMillis();

        timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };

        // The first tick runs at once (delay 0), then every 1000 ms; a new Timer is made each time
        // because resetSendBtn cancels the old one.
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    private boolean isPhoneFinish() {
        boolean bRet = false;
        phone = etPhone.getText().toString().trim();

        if ("".equals(phone)) {
            showToast(getString(R.string.no_verity_phone_tips));
        } else {
            bRet = true;
        }

        return bRet;
    }

    /**
     * 获取验证码返回数据
     *
     * @param json
     */
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "sms")
    public void smsBack(JSONObject json) {
        // A null reply is treated as a network failure. Result "1" shows the server's desc; any
        // other result leaves the countdown running. A missing field is only logged.
        if (json == null) {
            resetSendBtn();
            showToast(getString(R.string.chect_net));
        } else {
            try {
            	String result = json.getString("result");
                if ("1".equals(result)) { // 请求出错
                    resetSendBtn();

                    String desc = json.getString("desc");
                    showToast(desc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 验证手机号返回数据
     *
     * @param json
     */
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "verifyPhone")
    public void verifyPhoneBack(JSONObject json) {
        // Dismissed first so the dialog opened in onClick closes on every outcome, including parse
        // errors.
        dismissDialog();

        if (json == null) {
            showToast(getString(R.string.check_net));
        } else {
            try {
                String result = json.getString("result");
                if ("1".equals(result)) { // 请求出错
                    String desc = json.getString("desc");
                    showToast(desc);
                } else if("0".equals(result)){
					Intent intent = new Intent(this, SetPasswordActivity.class);
					if (null == bundle) {
						bundle = new Bundle();
					}
					bundle.putString("phone", phone);
					intent.putExtras(bundle);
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
        // Consumes the back key and applies the same rule as the back button; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (time != 0 && time < Constants.TIME_WAIT - 1000) {
                exitRemind();
            } else {
                if (isSafetyMgr) {
                    finish();
                } else {
                    Intent intent = new Intent(VerifyMobileActivity.this, LoginActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Warns that leaving throws away the sent code; the left button leaves by the same route as
     * the back paths, and the right one only closes the dialog.
     */
    private void exitRemind() {
        final DialogTwoButton dtb = new DialogTwoButton(this);
        dtb.setMessage("放弃操作验证码需重新发送");
        dtb.setOnLetButtonClick("放弃", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSafetyMgr) {
                    finish();
                } else {
                    Intent intent = new Intent(VerifyMobileActivity.this, LoginActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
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
