/*
 * Hosts five tab fragments under a radio-group tab bar, plus an input-panel fragment, and switches
 * between them by tag through one shared FragmentTransaction field. currFragTag holds the shown
 * tab. switchFragment hides the current fragment and adds or shows the target, and
 * commitTransactions updates currFragTag only when something was committed. On start the activity
 * reuses fragments restored by tag, selects the home tab, tries an automatic login from the stored
 * mobile and password, and checks for an app update. Login and role replies go to @Response
 * methods keyed "login" and "circleRole". onActivityResult handles login results, jumps to the
 * market tab and social sign-in callbacks.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.UMengSocialShare;
import com.talnodex.ttec.VersionUpdate;
import com.talnodex.ttec.custom.model.CircleRoleVo;
import com.talnodex.ttec.custom.model.LoginVo;
import com.talnodex.ttec.fragment.BaseFragmentActivity;
import com.talnodex.ttec.fragment.CircleFragment;
import com.talnodex.ttec.fragment.HomeFragment;
import com.talnodex.ttec.fragment.InputViewFragment;
import com.talnodex.ttec.fragment.MarketFragment;
import com.talnodex.ttec.fragment.MealFragment;
import com.talnodex.ttec.fragment.MenuFragment;
import com.talnodex.ttec.utils.CommonUtils;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

	/** 碎片 */
	private FragmentManager fragmentManager = null;
	private FragmentTransaction fragmentTransaction = null;
	/**
	 * Empty means no tab shown yet, which makes switchFragment use replace; reset in onDestroy.
	 */
	private String currFragTag = "";

	/** 视图 */
	private RadioGroup rg_tabs;
	private RadioButton rb_home, rb_dish, rb_ff, rb_circle, rb_market;
	private LinearLayout ll_tabs;

	/** 碎片 */
	private HomeFragment fragmentOfHome;
	private MenuFragment fragmentOfMenu;
	private MealFragment fragmentOfMeal;
	private CircleFragment fragmentOfCirle;
	private MarketFragment fragmentOfMarket;
	public InputViewFragment fragmentOfInput;

	/** 双击退出 */
	private long mExitTime;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Lets a later intent carrying a "tag" extra jump straight to that tab.
		if (intent.hasExtra("tag")) {
			setTabSelection(intent.getStringExtra("tag"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		UMengSocialShare.init(this);
		// 子view初始化
		fragmentManager = getSupportFragmentManager();
		// After recreation the manager already holds the fragments, so they are looked up by tag
		// rather than created again as duplicates.
		if (savedInstanceState != null) {
			fragmentOfHome = (HomeFragment) fragmentManager
					.findFragmentByTag("FRAGMENT_FLAG_MAIN_HOME");
			fragmentOfMenu = (MenuFragment) fragmentManager
					.findFragmentByTag("FRAGMENT_FLAG_MAIN_DISH");
			fragmentOfMeal = (MealFragment) fragmentManager
					.findFragmentByTag("FRAGMENT_FLAG_MAIN_FF");
			fragmentOfCirle = (CircleFragment) fragmentManager
					.findFragmentByTag("FRAGMENT_FLAG_MAIN_CIRCLE");
			fragmentOfMarket = (MarketFragment) fragmentManager
					.findFragmentByTag("FRAGMENT_FLAG_MAIN_MARKET");
			fragmentOfInput = (InputViewFragment) fragmentManager
					.findFragmentByTag("FRAGMENT_FLAG_MAIN_INPUT");
		}

		// 视图初始化
		ll_tabs = (LinearLayout) findViewById(R.id.ll_tabs);
		rg_tabs = (RadioGroup) findViewById(R.id.rg_tabs);
		rb_home = (RadioButton) findViewById(R.id.rb_home);
		rb_dish = (RadioButton) findViewById(R.id.rb_dish);
		rb_ff = (RadioButton) findViewById(R.id.rb_ff);
		rb_circle = (RadioButton) findViewById(R.id.rb_circle);
		rb_market = (RadioButton) findViewById(R.id.rb_market);

		// 设置监听
		rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_dish:
					setTabSelection("FRAGMENT_FLAG_MAIN_DISH");
					break;
				case R.id.rb_home:
					setTabSelection("FRAGMENT_FLAG_MAIN_HOME");
					break;
				case R.id.rb_ff:
					setTabSelection("FRAGMENT_FLAG_MAIN_FF");
					break;
				case R.id.rb_circle:
					setTabSelection("FRAGMENT_FLAG_MAIN_CIRCLE");
					break;
				case R.id.rb_market:
					setTabSelection("FRAGMENT_FLAG_MAIN_MARKET");
					break;
				}
			}
		});

		// On first creation currFragTag is "", so this first switch uses replace.
		setTabSelection("FRAGMENT_FLAG_MAIN_HOME");

		autoLogin();

		// 升级检查
		VersionUpdate update = new VersionUpdate(this);
		update.checkAppUpdate();

	}

	/**
	 * 显示输入框view
	 */
	public void showInputView(InputMethodManager imm, String toName) {
		// The panel is created lazily, added to R.id.input under its tag the first time, and only
		// shown afterwards.
		if (fragmentOfInput == null) {
			fragmentOfInput = new InputViewFragment();
		}
		fragmentTransaction = fragmentManager.beginTransaction();
		if (!fragmentOfInput.isAdded()) {
			fragmentTransaction.add(R.id.input, fragmentOfInput,
					"FRAGMENT_FLAG_MAIN_INPUT");
		} else {
			fragmentTransaction.show(fragmentOfInput);
		}

		if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
			fragmentTransaction.commit();
			fragmentTransaction = null;
		}
		// Runs the commit immediately so the fragment's view exists before getEtContent is read.
		fragmentManager.executePendingTransactions();
		EditText etContent = fragmentOfInput.getEtContent();
		// With a null toName the previous hint is kept.
		if (toName != null) {
			etContent.setHint("回复" + toName + ":");
		}
		// Each call replaces the focus listener with one bound to the imm passed in this time.
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}
		});
		etContent.requestFocus();
	}

	/**
	 * 隐藏输入框view
	 */
	public void hideInputView() {
		if (fragmentOfInput == null) {
			fragmentOfInput = new InputViewFragment();
		}
		// Clears any draft text so the next showInputView starts empty.
		fragmentOfInput.etContent.setText("");
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.hide(fragmentOfInput);
		if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
			fragmentTransaction.commit();
			fragmentTransaction = null;
		}
	}

	/**
	 * 选择Tab切换
	 * 
	 * @param tag
	 */
	public void setTabSelection(String tag) {
		// 判断关于碎片是否被销毁(系统回收)
		if (TextUtils.equals(tag, "FRAGMENT_FLAG_MAIN_HOME")) {
			rb_home.setChecked(true);
			if (fragmentOfHome == null) {
				fragmentOfHome = new HomeFragment();
			}
		} else if (TextUtils.equals(tag, "FRAGMENT_FLAG_MAIN_DISH")) {
			rb_dish.setChecked(true);
			if (fragmentOfMenu == null) {
				fragmentOfMenu = new MenuFragment();
			}
		} else if (TextUtils.equals(tag, "FRAGMENT_FLAG_MAIN_FF")) {
			rb_ff.setChecked(true);
			if (fragmentOfMeal == null) {
				fragmentOfMeal = new MealFragment();
			}

		} else if (TextUtils.equals(tag, "FRAGMENT_FLAG_MAIN_CIRCLE")) {
			rb_circle.setChecked(true);
			if (fragmentOfCirle == null) {
				fragmentOfCirle = new CircleFragment();
			}
		} else if (TextUtils.equals(tag, "FRAGMENT_FLAG_MAIN_MARKET")) {
			rb_market.setChecked(true);
			if (fragmentOfMarket == null) {
				fragmentOfMarket = new MarketFragment();
			}
		}
		switchFragment(tag);
	}

	/**
	 * 切换碎片
	 * 
	 * @param tag
	 */
	private void switchFragment(String tag) {
		// Selecting the tab already shown does nothing.
		if (!TextUtils.equals(tag, currFragTag)) {
			fragmentTransaction = fragmentManager.beginTransaction();
			// Later switches hide rather than replace the current fragment, so hidden tabs keep
			// their state and views.
			if (currFragTag != null && !currFragTag.equals("")) {
				Fragment from = getFragment(currFragTag);
				Fragment to = getFragment(tag);
				// If hide, add or show throws, the trace is printed and the transaction may stay
				// empty, in which case commitTransactions leaves currFragTag unchanged.
				try {
					if (!to.isAdded()) {
						fragmentTransaction.hide(from).add(R.id.content, to,
								tag);
					} else {
						fragmentTransaction.hide(from).show(to);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				fragmentTransaction.replace(R.id.content, getFragment(tag), tag);
			}
			commitTransactions(tag);
		}
	}

	/**
	 * 根据切换碎片的tag来判断具体的碎片对象
	 * 
	 * @param tag
	 */
	private Fragment getFragment(String tag) {
		// The manager's instance wins, so fragments restored after recreation are used over the
		// fields.
		Fragment f = fragmentManager.findFragmentByTag(tag);
		if (f == null) {
			if (TextUtils.equals(tag, "FRAGMENT_FLAG_MAIN_HOME")) {
				f = fragmentOfHome;
			} else if (TextUtils.equals(tag, "FRAGMENT_FLAG_MAIN_DISH")) {
				f = fragmentOfMenu;
			} else if (TextUtils.equals(tag, "FRAGMENT_FLAG_MAIN_FF")) {
				f = fragmentOfMeal;
			} else if (TextUtils.equals(tag, "FRAGMENT_FLAG_MAIN_CIRCLE")) {
				f = fragmentOfCirle;
			} else if (TextUtils.equals(tag, "FRAGMENT_FLAG_MAIN_MARKET")) {
				f = fragmentOfMarket;
			}
		}
		return f;
	}

	/**
	 * 提交事务
	 * 
	 * @param tag
	 */
	private void commitTransactions(String tag) {
		// currFragTag changes only when a non-empty transaction is actually committed.
		if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
			fragmentTransaction.commit();
			currFragTag = tag;
			fragmentTransaction = null;
		}
	}

	/**
	 * 显示或隐藏tabs
	 * 
	 * @param visiable
	 */
	public void toggleTabs(boolean visiable) {
		if (visiable) {
			ll_tabs.setVisibility(View.VISIBLE);
		} else {
			ll_tabs.setVisibility(View.GONE);
		}
	}

	private static final int requestCode_for_login = 0;

	/**
	 * 要跳转的对应fragment的tag
	 */
	private String intentTag = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCode_for_login) {
			if (resultCode == RESULT_OK) {
				// 登录成功，切换到指定的选项卡界面
				setTabSelection(intentTag);
			}
		} else {
			// For other request codes, RESULT_GO opens the market tab once and clears the
			// isGoMarket flag; any other result is passed to the social SSO handler registered for
			// that request code, if there is one.
			if (resultCode == Constants.RESULT_GO) {
				if (Constants.isGoMarket) {
					setTabSelection("FRAGMENT_FLAG_MAIN_MARKET");
					Constants.isGoMarket = false;
				}
			} else {
				UMengSocialShare.getInstance();
				UMSsoHandler ssoHandler = UMengSocialShare.mController
				.getConfig().getSsoHandler(requestCode);
				if (ssoHandler != null) {
					ssoHandler.authorizeCallBack(requestCode, resultCode,
							data);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// On the market tab, back first navigates within the market fragment's own history.
		// Otherwise presses at t and t+1500 ms exit, while presses at t and t+2500 ms only show
		// the toast again and restart the window.
		if (TextUtils.equals(currFragTag, "FRAGMENT_FLAG_MAIN_MARKET")) {
			if (fragmentOfMarket.canGoBack()) {
				fragmentOfMarket.goBack();
			} else {
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					// 删除社会化登录信息
					UMengSocialShare.deleteOauth();
					finish();
				}
			}
		} else {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// 删除社会化登录信息
				UMengSocialShare.deleteOauth();
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shown tab so a fresh instance starts from replace.
		currFragTag = "";
	}

	/***************************************************
	 * 自动登录
	 ****************************************************/
	private void autoLogin() {
		// Runs only when both a mobile number and a password are stored and non-empty.
		if (!TextUtils.isEmpty(ConfigInfo.getInstance().getMobile())
				&& !TextUtils.isEmpty(ConfigInfo.getInstance().getPassword())) {
			createDialog(getString(R.string.waiting));
			LoginVo loginVo = new LoginVo(ConfigInfo.getInstance().getMobile(),
					ConfigInfo.getInstance().getPassword(),
					"http://m.service.example/foodtime/user/login");
			loginVo.request(getApplication(), "login", this);
		}
	}

	/**
	 * 登录回调
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "login")
	public void login(JSONObject json) {
		dismissDialog();
		// Connectivity is checked before the reply, so offline shows the toast even if json is
		// present.
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else {
			if (json != null) {
				try {
					String result = json.getString("result");
					if ("1".equals(result)) {// 登录失败
						String desc = json.getString("desc");
						showToast(desc);
						// A rejected stored login clears the saved account through exitAccount.
						ConfigInfo.getInstance().exitAccount();
					} else if ("0".equals(result)) {// 登录成功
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
						// Unlike the login screen, the password is not saved again; the stored one
						// is kept.
						ConfigInfo.getInstance().saveMobile(mobile);
						ConfigInfo.getInstance().saveUserLevel(userLevel);
						ConfigInfo.getInstance().saveUserPhoto(userPhoto);
						ConfigInfo.getInstance().saveIsMaster(
								isMaster == 0 ? false : true);
						ConfigInfo.getInstance().saveIsExpert(
								isExpert == 0 ? false : true);
						String sessionId = json.getString("sessionId");
						ConfigInfo.getInstance().saveSessionId(sessionId);
						CommonUtils.loginStateBroadcast(this);
						// Opens a new waiting dialog, which circleRole dismisses.
						getUserCircleInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/***************************************************
	 * 获取用户和圈子角色
	 ****************************************************/
	private void getUserCircleInfo() {
		createDialog(getString(R.string.waiting));
		CircleRoleVo vo = new CircleRoleVo(ConfigInfo.getInstance().getUserId(),
				"http://m.service.example/foodtime/user/judgeGroupInfo");
		vo.request(getApplication(), "circleRole", this);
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
					int isMaster = data.getInt("isMaster");
					// 保存角色信息
					ConfigInfo.getInstance().saveIsMaster(
							isMaster == 0 ? false : true);
					// Saves -1 when the reply has no "group" object; unlike the login screen, this
					// activity stays open.
					ConfigInfo.getInstance().saveCircleId(
							data.has("group") ? data.getJSONObject("group")
									.getLong("id") : -1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
