/*
 * Shows the signed-in user's profile page. On each resume it fills the name, level, avatar and
 * master badge from the shared ConfigInfo singleton, then asks the server for the unread message
 * count, which getMsgNum shows as a badge. Every clickable view goes through onClick, which opens
 * profile, order, circle, message and settings screens by view id, some of them as web pages.
 * Sign-out sends a request; when loginOut gets a successful reply, it clears the account,
 * broadcasts a login-change action and closes the screen.
 */
package com.talnodex.ttec.activity.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.activity.VerifyMobileActivity;
import com.talnodex.ttec.activity.WebActivity;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.custom.model.UserSignOutCircleVO;
import com.talnodex.ttec.custom.model.person.GetMsgNumVo;
import com.talnodex.ttec.custom.view.CircleImageView;
import com.talnodex.ttec.utils.CommonUtils;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class PersonHomeActivity extends BaseActivity implements View.OnClickListener {

	private CircleImageView civHead;
	private TextView tvOrders;
	private TextView tvCircle;
	private TextView tvMessage;
	private TextView tvUsername;
	private TextView tvUserLevel;
	private TextView tvNoReadNum;
	private ImageButton ibBack;
	private ImageView ivLevel;
	private RelativeLayout rlPersonInfo;
	private LinearLayout llAddress;
	private LinearLayout llBasket;
	private LinearLayout llConcern;
	private LinearLayout llCollect;
	private LinearLayout llMenu;
	private LinearLayout llDomain;
	private LinearLayout llWealth;
	private LinearLayout llAdvise;
	private LinearLayout llAboutUs;
	private LinearLayout llSafetyMgr;
	private LinearLayout llExit;

	private LinearLayout llPopCircle;

	private TextView tvTitle;
	private TextView tvApplyActive;

	private ImageButton ibAdd;

	private ImageLoader loader;
	private DisplayImageOptions options;

	private View parentView;

	/**
	 * Last unread count from the server; a value of 0 or less hides the badge instead of showing
	 * it.
	 */
	private int noReadNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with no parent and kept in parentView; the inflater field is
		// inherited from BaseActivity.
		parentView = inflater.inflate(R.layout.activity_person_home, null);
		setContentView(parentView);

		// initData must run first so the loader and options exist before onResume calls
		// circleLordChange, which uses both.
		initData();
		initViews();
	}

	private void request() {
		GetMsgNumVo vo = new GetMsgNumVo();
		vo.request(getApplication(), "getMsgNum", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getMsgNum")
	public void getMsgNum(JSONObject json) {
		// Replies are ignored when offline or null. A result of "1" carries an error text in desc,
		// and "0" carries data.mesNum; any other result changes nothing. For example, mesNum 3
		// shows "3" and 0 hides the badge.
		if (isNetWorkAvailable() && json != null) {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					noReadNum = json.getJSONObject("data").getInt("mesNum");
					if (noReadNum > 0){
						tvNoReadNum.setText(String.valueOf(noReadNum));
						tvNoReadNum.setVisibility(View.VISIBLE);
					}else{
						tvNoReadNum.setText(String.valueOf(noReadNum));
						tvNoReadNum.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initOptions() {

		loader = ImageLoader.getInstance();
		// default_head is shown while loading, for an empty URI and on failure; RGB_565 uses 2
		// bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.default_head)
				.showImageForEmptyUri(R.mipmap.default_head).showImageOnFail(R.mipmap.default_head).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initViews() {

		// Every clickable view registers this activity as its listener, so onClick tells them
		// apart by view id.
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setOnClickListener(this);
		tvTitle.setText(getString(R.string.title_mine));


		ibBack = (ImageButton)findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);


		tvOrders = (TextView) findViewById(R.id.tvOrders);
		tvCircle = (TextView) findViewById(R.id.tvCircle);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		// The unread badge is not clickable; only getMsgNum updates it.
		tvNoReadNum = (TextView)findViewById(R.id.tvNoReadNum);

		tvOrders.setOnClickListener(this);
		tvCircle.setOnClickListener(this);
		tvMessage.setOnClickListener(this);

		civHead = (CircleImageView) findViewById(R.id.civHead);
		civHead.setOnClickListener(this);

		tvUsername = (TextView) findViewById(R.id.tvUsername);
		tvUserLevel = (TextView) findViewById(R.id.tvUserLevel);
		ivLevel = (ImageView) findViewById(R.id.ivLevel);
		rlPersonInfo = (RelativeLayout) findViewById(R.id.rlPersonInfo);
		llAddress = (LinearLayout) findViewById(R.id.llAddress);
		llBasket = (LinearLayout) findViewById(R.id.llBasket);
		llConcern = (LinearLayout) findViewById(R.id.llConcern);
		llCollect = (LinearLayout) findViewById(R.id.llCollect);
		llMenu = (LinearLayout) findViewById(R.id.llMenu);
		llDomain = (LinearLayout) findViewById(R.id.llDomain);
		llSafetyMgr = (LinearLayout) findViewById(R.id.llSafetyMgr);
		llWealth = (LinearLayout) findViewById(R.id.llWealth);
		llAdvise = (LinearLayout) findViewById(R.id.llAdvise);
		llAboutUs = (LinearLayout) findViewById(R.id.llAboutUs);
		llExit = (LinearLayout) findViewById(R.id.llExit);


		rlPersonInfo.setOnClickListener(this);
		llAddress.setOnClickListener(this);
		llBasket.setOnClickListener(this);
		llConcern.setOnClickListener(this);
		llCollect.setOnClickListener(this);
		llMenu.setOnClickListener(this);
		llDomain.setOnClickListener(this);
		llSafetyMgr.setOnClickListener(this);
		llWealth.setOnClickListener(this);
		llAdvise.setOnClickListener(this);
		llAboutUs.setOnClickListener(this);
		llExit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so changes to ConfigInfo made in other screens, such as an edited
		// profile, show on return.
		circleLordChange();

		request();

	}

	private void circleLordChange() {
		tvUsername.setText(ConfigInfo.getInstance().getUsername());
		tvUserLevel.setText(CommonUtils.setUserLevel(ConfigInfo.getInstance().getUserLevel()));

		loader.displayImage(UrlHelper.getImageUrl(ConfigInfo.getInstance().getUserPhoto()), civHead, options);
		if (ConfigInfo.getInstance().isMaster()) {
			ivLevel.setVisibility(View.VISIBLE);
		} else {
			ivLevel.setVisibility(View.GONE);
		}
	}

	private void initData() {
		initOptions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The head image and the info row both open the profile editor.
		case R.id.civHead:
		case R.id.rlPersonInfo:
			Intent headIntent = new Intent(this, EditPersonInfoActivity.class);
			startActivity(headIntent);
			break;
		case R.id.tvOrders:
			Intent orderIntent = new Intent(this, WebActivity.class);
			orderIntent.putExtra("url", "http://m.shop.example/foodtime/toview/order");
			// Started for a result with RESULT_GO so that onActivityResult can close this screen
			// as well.
			startActivityForResult(orderIntent, Constants.RESULT_GO);
			break;
		case R.id.tvCircle:
			Intent mgrIntent;
			// A master whose circle id is above 0 opens that circle's home with its groupId.
			// Everyone else, including a master with id 0, gets the circle list.
			if (ConfigInfo.getInstance().isMaster() && ConfigInfo.getInstance().getCircleId() > 0) {
				mgrIntent = new Intent(this, CircleHomeActivity.class);
				mgrIntent.putExtra("groupId", ConfigInfo.getInstance().getCircleId());
			} else {
				mgrIntent = new Intent(this, UserCircleActivity.class);
			}
			startActivity(mgrIntent);
			break;
		case R.id.tvMessage:
			Intent msgIntent = new Intent(this, MessageManagerActivity.class);
			startActivity(msgIntent);
			break;
		case R.id.llAddress:
			Intent addrIntent = new Intent(this, WebActivity.class);
			addrIntent.putExtra("url", "http://m.shop.example/foodtime/jsp/user/manageAddress.jsp");
			startActivity(addrIntent);
			break;
		case R.id.llBasket:
			Intent basketIntent = new Intent(this, WebActivity.class);
			basketIntent.putExtra("url", "http://m.shop.example/foodtime/toview/shoppingCart");
			startActivity(basketIntent);
			break;
		case R.id.llConcern:
			Intent concernIntent = new Intent(this, UserConcernActivity.class);
			startActivity(concernIntent);
			break;
		case R.id.llCollect:
			Intent collectIntent = new Intent(this, UserCollectActivity.class);
			startActivity(collectIntent);
			break;
		case R.id.llMenu:
			Intent menuIntent = new Intent(this, PersonMenuActivity.class);
			startActivity(menuIntent);
			break;
		case R.id.llDomain:
			Intent domainIntent = new Intent(this, UserDomainActivity.class);
			// userId is inherited from BaseActivity and passed as the domain id.
			domainIntent.putExtra("domainId", userId);
			startActivity(domainIntent);
			break;
		case R.id.llSafetyMgr:
			Intent it= new Intent(this,VerifyMobileActivity.class);
			Bundle bd= new Bundle();
			// Puts VerifyMobileActivity into safety-management mode with the stored mobile number.
			bd.putBoolean("isSafetyMgr",true);
			bd.putString("phone", ConfigInfo.getInstance().getMobile());
			it.putExtras(bd);
			startActivity(it);
			break;
		case R.id.llWealth:
			// A user who is neither master nor expert gets the tips screen; holding either role
			// opens WealthActivity.
			if (!ConfigInfo.getInstance().isMaster()
					&& !ConfigInfo.getInstance().isExpert()) {
				Intent wealthIntent = new Intent(this, WealthTipsActivity.class);
				startActivity(wealthIntent);
			}else{
				Intent wealthIntent = new Intent(this, WealthActivity.class);
				startActivity(wealthIntent);
			}
			break;
		case R.id.llAdvise:
			Intent adviseIntent = new Intent(this, AdviseActivity.class);
			startActivity(adviseIntent);
			break;
		case R.id.llAboutUs:
			Intent aboutUsIntent = new Intent(this, AboutUsActivity.class);
			startActivity(aboutUsIntent);
			break;
		case R.id.llExit:
			signOut();
			break;
		case R.id.ibBack:
			finish();
			break;
		}
	}

	/**
	 * The loading dialog shown here is dismissed by loginOut whatever the outcome.
	 */
	private void signOut() {
		createDialog("正在加载...");
		UserSignOutCircleVO vo = new UserSignOutCircleVO();
		vo.request(getApplication(), "loginOut", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "loginOut")
	public void loginOut(JSONObject json) {
		dismissDialog();
		// Offline shows the check-network toast; a null reply while online does nothing further.
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else if (json != null) {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					// The account is cleared before the broadcast, so receivers see the signed-out
					// state, and only then does the screen close.
					ConfigInfo.getInstance().exitAccount();

					Intent intent = new Intent();
					intent.setAction("com.talnodex.ttec.broadcastreceiver.login.change");
					sendBroadcast(intent);


					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is ignored. When the order page returns and Constants.isGoMarket is set,
		// RESULT_GO is passed up to this screen's caller and this screen closes, so the chain
		// unwinds.
		if (requestCode == Constants.RESULT_GO && Constants.isGoMarket) {
			setResult(Constants.RESULT_GO);
			finish();
		}
	}
}
