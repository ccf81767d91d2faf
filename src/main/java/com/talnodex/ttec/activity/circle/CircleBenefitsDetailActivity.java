/*
 * Loads one welfare offer (category 1) or interaction (category 2) by the intent's objectId, shows
 * it in one shared layout, and lets a non-master user join it. onCreate reads the extras, binds
 * the views and then requests the details. The benefitsInfo callback parses the record and its
 * user, fills the screen through showBenefitsInfo, and marks the opening message handled through
 * updateMsgState. Joining a welfare opens a web page and sets isGoPart so that onResume fetches
 * the data again. Joining an interaction posts an apply request; on success a result screen opens
 * and this one finishes.
 */
package com.talnodex.ttec.activity.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.activity.ImagePagerActivity;
import com.talnodex.ttec.activity.WebActivity;
import com.talnodex.ttec.activity.person.MsgResultActivity;
import com.talnodex.ttec.custom.model.circle.ApplyInterVo;
import com.talnodex.ttec.custom.model.circle.BenefitsInfoVo;
import com.talnodex.ttec.custom.model.person.UpdateMsgStateVo;
import com.talnodex.ttec.custom.view.CircleImageView;
import com.talnodex.ttec.model.Interact;
import com.talnodex.ttec.model.User;
import com.talnodex.ttec.model.Welfare;
import com.talnodex.ttec.utils.JSONUtil;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申领福利详情
 */
public class CircleBenefitsDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Sent by updateMsgState; it is 0 when the intent has no messageId extra.
	 */
	private long messageId;
	/**
	 * Key of the welfare or interaction record; used in the details request, the apply request and
	 * both welfare web URLs.
	 */
	private long objectId;

	// 返回类型#1福利,2互动
	private int category;

	/**
	 * Formats epoch millis as month.day with no zero padding, so March 5 shows as "3.5".
	 */
	private SimpleDateFormat sdf;
	/**
	 * Set just before leaving for the welfare purchase page. It is cleared before the refetch, so
	 * only the next resume reloads.
	 */
	private boolean isGoPart = false;

	private ImageLoader loader;
	// 服务器下发
	private int effect;
	/**
	 * Filled from the details response and stays 0 until the first successful load, so any URL or
	 * apply request built earlier carries 0.
	 */
	private long groupId;
	private long activityId;
	// 1已参加，0未参加
	private int ispart;
	/**
	 * Only one of interact and welfare is filled, depending on category; all three stay null until
	 * the details arrive.
	 */
	private User user;
	private Interact interact;
	private Welfare welfare;
	/**
	 * options uses the large placeholder for goods and interaction pictures; headOptions uses the
	 * avatar placeholder for civHead.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions headOptions;
	private ImageButton ibBack;
	private TextView tvTitle;
	private LinearLayout llWelfare;
	private CircleImageView civHead;
	private ImageView ivLevel;
	private TextView tvUsername;
	private TextView tvStart;
	private TextView tvEnd;
	private TextView tvEndDate;
	private TextView tvStartDate;
	private TextView tvBenefitsTitle;
	private TextView tvBeneContent;
	private TextView tvGoodName;
	private TextView tvGoodPrice;
	private TextView tvGoodBenePrice;
	private TextView tvSource;
	private TextView tvCurrNum;
	private ImageView ivGoodPic;
	private ImageView ivInterPic;
	private Button btnJoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_benefits_detail);
		// initData must run before initViews, because initViews reads category and its request
		// uses objectId.
		initData();
		initViews();
		showBackData();
	}

	private void initOptions() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.default_head_big)
				.showImageForEmptyUri(R.mipmap.default_head_big)
				.showImageOnFail(R.mipmap.default_head_big).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		headOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.default_head)
				.showImageForEmptyUri(R.mipmap.default_head)
				.showImageOnFail(R.mipmap.default_head).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void showBackData() {

	}

	private void initData() {
		sdf = new SimpleDateFormat("M.d");
		initOptions();
		objectId = getIntent().getLongExtra("objectId", 0);
		// A missing extra defaults to 1 (welfare). A value other than 1 or 2 leaves the title
		// unset and shows no record content.
		category = getIntent().getIntExtra("category", 1);
		messageId = getIntent().getLongExtra("messageId", 0);
	}

	private void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		if (category == 1) {
			tvTitle.setText(getString(R.string.circle_benefits));
		} else if (category == 2) {
			tvTitle.setText(getString(R.string.circle_interact));
		}
		civHead = (CircleImageView) findViewById(R.id.civHead);
		llWelfare = (LinearLayout) findViewById(R.id.llWelfare);
		llWelfare.setOnClickListener(this);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		tvStart = (TextView) findViewById(R.id.tvStart);
		tvEnd = (TextView) findViewById(R.id.tvEnd);
		tvStartDate = (TextView) findViewById(R.id.tvStartDate);
		tvEndDate = (TextView) findViewById(R.id.tvEndDate);
		tvBenefitsTitle = (TextView) findViewById(R.id.tvBenefitsTitle);
		tvBeneContent = (TextView) findViewById(R.id.tvBeneContent);
		tvGoodName = (TextView) findViewById(R.id.tvGoodName);
		tvGoodPrice = (TextView) findViewById(R.id.tvGoodPrice);
		// Strikes through the market price so it reads as the original price beside
		// tvGoodBenePrice.
		tvGoodPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvGoodBenePrice = (TextView) findViewById(R.id.tvGoodBenePrice);
		tvSource = (TextView) findViewById(R.id.tvSource);
		tvCurrNum = (TextView) findViewById(R.id.tvCurrNum);
		ivLevel = (ImageView) findViewById(R.id.ivLevel);
		ivGoodPic = (ImageView) findViewById(R.id.ivGoodPic);
		ivInterPic = (ImageView) findViewById(R.id.ivInterPic);
		btnJoin = (Button) findViewById(R.id.btnJoin);
		btnJoin.setOnClickListener(this);
		// In interaction mode the interaction picture replaces the welfare goods block.
		if (category == 2) {
			ivInterPic.setVisibility(View.VISIBLE);
			llWelfare.setVisibility(View.GONE);
		}
		// Requested last, because the callback writes into every view bound above.
		requestBenefitsInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set by applyActivity, so returning from the purchase page refreshes the joined state and
		// the button.
		if (isGoPart) {
			isGoPart = false;
			requestBenefitsInfo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivGoodPic:
			Intent it = new Intent(this, ImagePagerActivity.class);
			it.putExtra("currIndex", 0);
			// The pager gets a one-element array and starts at index 0.
			it.putExtra("array",
					new String[] { welfare.getPicture() });
			startActivity(it);
			break;
		case R.id.llWelfare:
			// welfare is null before the load succeeds and in interaction mode, so the click is
			// ignored then.
			if (welfare == null) {
				break;
			}
			Intent intent = new Intent();
			intent.putExtra(
					"url",
					UrlHelper.getWelfareDetailUrl(welfare.getId(), objectId,
							groupId, ConfigInfo.getInstance().isMaster()));
			intent.setClass(this, WebActivity.class);
			startActivity(intent);
			break;
		case R.id.btnJoin:
			// The deadline is checked again at click time because the button state was set at load
			// time and may be stale. A welfare uses its end time and an interaction its last apply
			// time. With no loaded record nothing happens.
			if (category == 1 && welfare != null) {
				if (welfare.getEndTime() > System.currentTimeMillis()) {
					applyActivity();
				} else {
					showToast("活动已结束");
				}
			} else if (category == 2 && interact != null) {
				if (interact.getLastApplyTime() > System.currentTimeMillis()) {
					requestApplyInter();
				} else {
					showToast("报名已结束");
				}
			}
			break;
		case R.id.ibBack:
			finish();
			break;
		}
	}

	/**
	 * 更改权益消息为已处理（或已读）状态
	 */
	private void updateMsgState() {
		UpdateMsgStateVo vo = new UpdateMsgStateVo(messageId);
		vo.request(getApplication(), "updateMsgState", this);
	}

	/**
	 * Runs on the UI thread for the "updateMsgState" tag. Only result "0" sets RESULT_OK for the
	 * caller; a null reply or any other result leaves the activity result unchanged.
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "updateMsgState")
	public void updateMsgState(JSONObject json) {
		if (json != null) {
			String result;
			try {
				result = json.getString("result");
				if ("0".equals(result)) {
					setResult(RESULT_OK);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void applyActivity() {
		// Must be set before startActivity so that the resume after WebActivity triggers a reload.
		isGoPart = true;
		Intent intent = new Intent();
		intent.putExtra(
				"url",
				"http://m.foodshop.example/foodtime/toview/balance?type=3&welfareId="
						+ welfare.getId() + "&activityId=" + objectId
						+ "&groupId=" + groupId);
		intent.setClass(this, WebActivity.class);
		startActivity(intent);
	}

	private void requestApplyInter() {
		// The wait dialog stays up until applyInter dismisses it.
		createDialog(getString(R.string.waiting));
		ApplyInterVo vo = new ApplyInterVo(objectId, groupId,
				"http://m.foodshop.example/foodtime/activity/applyActivity");
		vo.request(getApplication(), "applyInter", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "applyInter")
	public void applyInter(JSONObject json) {
		// Result "1" shows the server's desc; "0" opens the result screen and finishes. Any other
		// value only closes the dialog.
		dismissDialog();
		if (json == null) {
			showToast(getString(R.string.chect_net));
		} else {
			String result;
			try {
				result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					Intent it = new Intent(this, MsgResultActivity.class);
					it.putExtra("msg", "报名成功");
					startActivity(it);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 福利详情
	 */
	private void requestBenefitsInfo() {
		createDialog(getString(R.string.waiting));
		BenefitsInfoVo vo = new BenefitsInfoVo(objectId,
				"http://m.foodshop.example/foodtime/activity/getApplyWelfare");
		vo.request(getApplication(), "benefitsInfo", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "benefitsInfo")
	public void benefitsInfo(JSONObject json) {
		// The dialog is dismissed first so every outcome below closes it.
		dismissDialog();
		// Connectivity is checked before the payload. Being offline or getting a null reply both
		// disable the join button and the welfare block; only the offline case shows a toast.
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			btnJoin.setEnabled(false);
			llWelfare.setEnabled(false);
		} else {
			if (json == null) {
				btnJoin.setEnabled(false);
				llWelfare.setEnabled(false);
			} else {
				String result;
				try {
					result = json.getString("result");
					if ("1".equals(result)) {
						String desc = json.getString("desc");
						showToast(desc);
						// Only this exact desc disables the controls; other error descs just show
						// a toast. Either way the message is still marked handled.
						if (TextUtils.equals(desc, "无此活动")) {
							btnJoin.setEnabled(false);
							llWelfare.setEnabled(false);
						}
						updateMsgState();
					} else if ("0".equals(result)) {
						// A missing key throws a JSONException that is only logged. Fields
						// assigned before that point keep their new values, and showBenefitsInfo
						// is not reached.
						JSONObject data = json.getJSONObject("data");
						effect = data.getInt("effect");
						activityId = data.getLong("activityId");
						groupId = data.getLong("groupId");
						ispart = data.getInt("ispart");
						if (category == 1) {
							JSONObject welfareJson = data
									.getJSONObject("nhcWelfare");
							welfare = (Welfare) JSONUtil.toBean(welfareJson,
									Welfare.class);
						} else if (category == 2) {
							JSONObject interactJson = data
									.getJSONObject("nhcInteract");
							interact = (Interact) JSONUtil.toBean(
									interactJson, Interact.class);
						}
						JSONObject userJson = data.getJSONObject("user");
						user = (User) JSONUtil.toBean(userJson, User.class);
						// The screen is filled before updateMsgState, so a slow state update does
						// not delay the display.
						showBenefitsInfo();
						updateMsgState();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showBenefitsInfo() {
		ivLevel.setVisibility(View.VISIBLE);
		tvUsername.setText(user.getLoginName());
		loader.displayImage(UrlHelper.getImageUrl(user.getUserPhoto()),
				civHead, headOptions);
		// Welfare button checks run in order: not started, ended, already joined, sold out
		// (inventory <= 0). When none match, the text and enabled state stay as they were.
		// Example: start past, end future, ispart 0, inventory 3 leaves the button as it is.
		if (category == 1) {
			// Re-enabled here because an earlier failed load may have disabled it.
			llWelfare.setEnabled(true);
			tvBenefitsTitle.setText(welfare.getWelTitle());
			tvBeneContent.setText(welfare.getWelContent());
			tvStart.setText("开始：");
			tvEnd.setText("结束：");
			tvStartDate.setText(sdf.format(welfare.getStartTime()));
			tvEndDate.setText(sdf.format(welfare.getEndTime()));
			tvGoodName.setText(welfare.getCommName());
			tvGoodPrice.setText("￥" + welfare.getMarketPrice());
			tvGoodBenePrice.setText("￥" + welfare.getDealPrice());
			tvSource.setText(welfare.getShopUserName());
			tvCurrNum.setText("商品总数量：" + welfare.getAmount());
			loader.displayImage(UrlHelper.getImageUrl(welfare.getPicture()),
					ivGoodPic, options);
			if (welfare.getStartTime() > System.currentTimeMillis()) {
				btnJoin.setText("未开始");
				btnJoin.setEnabled(false);
			} else {
				if (welfare.getEndTime() < System.currentTimeMillis()) {
					btnJoin.setText("活动已结束");
					btnJoin.setEnabled(false);
				} else if (ispart == 1) {
					btnJoin.setText("已参加");
					btnJoin.setEnabled(false);
				} else if (welfare.getInventoryNum() <= 0) {
					btnJoin.setText("已抢完");
					btnJoin.setEnabled(false);
				}
			}
		} else if (category == 2) {
			tvBenefitsTitle.setText(interact.getTitle());
			tvBeneContent.setText(interact.getSketch() + "\n"
					+ interact.getDescription());
			tvStart.setText("报名开始：");
			tvEnd.setText("结束：");
			tvStartDate.setText(sdf.format(interact.getBeginApplyTime()));
			tvEndDate.setText(sdf.format(interact.getLastApplyTime()));
			tvCurrNum.setText("当前人数：" + interact.getCurrentPNO() + "人");

			loader.displayImage(UrlHelper.getImageUrl(interact.getPicture()),
					ivInterPic, options);
			// Interaction button checks run in order: registration not open, activity ended,
			// registration closed, already joined, full. Example: 20 current against a limit of 20
			// gives "人员已满".
			if (interact.getBeginApplyTime() > System.currentTimeMillis()) {
				btnJoin.setText("报名未开始");
				btnJoin.setEnabled(false);
			} else {
				if (interact.getOpenEndTime() < System.currentTimeMillis()) {
					btnJoin.setText("活动已结束");
					btnJoin.setEnabled(false);
				} else {
					if (interact.getLastApplyTime() < System
							.currentTimeMillis()) {
						btnJoin.setText("报名已结束");
						btnJoin.setEnabled(false);
					} else {
						if (ispart == 1) {
							btnJoin.setText("已参加");
							btnJoin.setEnabled(false);
						} else if (interact.getCurrentPNO() >= interact
								.getPeopleNO()) {
							btnJoin.setText("人员已满");
							btnJoin.setEnabled(false);
						}
					}
				}
			}
		}
		// Master users never see the join button, whatever state was set above.
		if (ConfigInfo.getInstance().isMaster()) {
			btnJoin.setVisibility(View.GONE);
		} else {
			btnJoin.setVisibility(View.VISIBLE);
		}
	}

}
