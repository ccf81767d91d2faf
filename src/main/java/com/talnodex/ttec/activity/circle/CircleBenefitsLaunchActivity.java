/*
 * Shows a welfare offer identified by the intent's objectId and sends the user's choice to claim
 * it or give it up. onCreate builds the image options, reads the extras and binds the views, then
 * requests the details. benefitsInfo stores activityId and the welfare, fills the goods fields and
 * marks the opening message read. Claiming sends currEffect 1 at once. Giving up asks for
 * confirmation in a two-button dialog and then sends 2. Both go through requestLaunch, and
 * launchBenefits finishes with RESULT_OK on success.
 */
package com.talnodex.ttec.activity.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.activity.ImagePagerActivity;
import com.talnodex.ttec.activity.person.MsgResultActivity;
import com.talnodex.ttec.custom.model.circle.BenefitsInfoVo;
import com.talnodex.ttec.custom.model.circle.LaunchBenefitsVo;
import com.talnodex.ttec.custom.model.person.UpdateMsgStateVo;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.model.Welfare;
import com.talnodex.ttec.utils.JSONUtil;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申领福利界面
 */
public class CircleBenefitsLaunchActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Result code returned when the message is marked read. A later setResult(RESULT_OK) after a
	 * successful choice replaces it, because the last call wins.
	 */
	public static final int MSG_STATE_READ = 12;
	private long messageId;
	private long objectId;
	/**
	 * Taken from the details response and sent by requestLaunch; it stays 0 until the details
	 * load.
	 */
	private long activityId;
	private SimpleDateFormat sdf;
	// 服务器下发
	private int effect;
	// 1申领，2放弃
	private int currEffect;

	private Welfare welfare;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private ImageButton ibBack;
	private TextView tvTitle;
	private LinearLayout llGoods;
	private TextView tvStartDate;
	private TextView tvEndDate;
	private TextView tvGoodName;
	private TextView tvGoodPrice;
	private TextView tvGoodBenePrice;
	private TextView tvSource;
	private ImageView ivGoodPic;
	private Button btnLaunch;
	private Button btnGiveUp;
	private DialogTwoButton dtb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_benefits_lauch);
		initData();
		initViews();
	}

	private void initOptions() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.default_dishes)
				.showImageForEmptyUri(R.mipmap.default_dishes)
				.showImageOnFail(R.mipmap.default_dishes).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.circle_benefits);
		btnLaunch = (Button) findViewById(R.id.btnLauch);
		btnGiveUp = (Button) findViewById(R.id.btnGiveUp);
		btnLaunch.setOnClickListener(this);
		btnGiveUp.setOnClickListener(this);
		llGoods = (LinearLayout) findViewById(R.id.llGoods);
		tvStartDate = (TextView) findViewById(R.id.tvStartDate);
		tvEndDate = (TextView) findViewById(R.id.tvEndDate);
		tvGoodName = (TextView) findViewById(R.id.tvGoodName);
		tvGoodPrice = (TextView) findViewById(R.id.tvGoodPrice);
		// Strikes through the market price so it reads as the original price beside
		// tvGoodBenePrice.
		tvGoodPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvGoodBenePrice = (TextView) findViewById(R.id.tvGoodBenePrice);
		ivGoodPic = (ImageView) findViewById(R.id.ivGoodPic);
		ivGoodPic.setOnClickListener(this);
		tvSource = (TextView) findViewById(R.id.tvSource);
		requestBenefitsInfo();
	}

	private void showBenefitsInfo() {
		// Needs welfare to be non-null, so it is only called after parsing succeeds.
		tvStartDate.setText(sdf.format(welfare.getStartTime()));
		tvEndDate.setText(sdf.format(welfare.getEndTime()));
		tvGoodName.setText(welfare.getCommName());
		tvGoodPrice.setText("￥" + welfare.getMarketPrice());
		tvGoodBenePrice.setText("￥" + welfare.getDealPrice());
		tvSource.setText(welfare.getShopUserName());
		loader.displayImage(UrlHelper.getImageUrl(welfare.getPicture()),
				ivGoodPic, options);
	}

	private void initData() {
		initOptions();
		sdf = new SimpleDateFormat("M.d");
		objectId = getIntent().getLongExtra("objectId", 0);
		messageId = getIntent().getLongExtra("messageId", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivGoodPic:
			// Ignores taps until the details have loaded.
			if (welfare == null) {
				break;
			}
			Intent it = new Intent(this, ImagePagerActivity.class);
			it.putExtra("currIndex", 0);
			it.putExtra("array",
					new String[] { welfare.getPicture() });
			startActivity(it);
			break;
		case R.id.btnLauch:
			// Set before requestLaunch because the request reads this field.
			currEffect = 1;
			requestLaunch();
			break;
		case R.id.btnGiveUp:
			dtb = new DialogTwoButton(this);
			// The left button only closes the dialog; nothing is sent.
			dtb.setOnLetButtonClick("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dtb.dismiss();
				}
			});
			dtb.setOnRightButtonClick("放弃", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The give-up choice is sent only after this confirmation.
					currEffect = 2;
					requestLaunch();
					dtb.dismiss();
				}
			});
			dtb.show();
			break;
		case R.id.ibBack:
			finish();
			break;
		}
	}

	private void requestBenefitsInfo() {
		createDialog(getString(R.string.waiting));
		BenefitsInfoVo vo = new BenefitsInfoVo(objectId,
				"http://m.foodshop.example/foodtime/activity/getApplyWelfare");
		vo.request(getApplication(), "benefitsInfo", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "benefitsInfo")
	public void benefitsInfo(JSONObject json) {
		dismissDialog();
		// Offline shows a toast, a null reply does nothing, and result "1" shows the server's
		// desc; in these cases welfare stays null.
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else if (json != null) {
			String result;
			try {
				result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					JSONObject data = json.getJSONObject("data");
					effect = data.getInt("effect");
					activityId = data.getLong("activityId");
					JSONObject welfareJson = data
							.getJSONObject("nhcWelfare");
					welfare = (Welfare) JSONUtil.toBean(welfareJson,
							Welfare.class);
					showBenefitsInfo();
					updateMsgState();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更改权益消息为已处理（或已读）状态
	 */
	private void updateMsgState() {
		UpdateMsgStateVo vo = new UpdateMsgStateVo(messageId);
		vo.request(getApplication(), "updateMsgState", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "updateMsgState")
	public void updateMsgState(JSONObject json) {
		if (json != null) {
			String result;
			try {
				result = json.getString("result");
				// Applies only when the server returns "0"; a failed update leaves the result
				// unchanged.
				if ("0".equals(result)) {
					setResult(MSG_STATE_READ);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 申领反馈
	 */
	private void requestLaunch() {
		createDialog(getString(R.string.waiting));
		// Sends the loaded activityId, the chosen effect and the message id together.
		LaunchBenefitsVo vo = new LaunchBenefitsVo(activityId, currEffect,
				messageId, "http://m.foodshop.example/foodtime/activity/editActieffect");
		vo.request(getApplication(), "launchBenefits", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "launchBenefits")
	public void launchBenefits(JSONObject json) {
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
					// Only a claim opens the result screen; giving up just closes. Both return
					// RESULT_OK.
					if (currEffect == 1) {
						Intent intent = new Intent(this,
								MsgResultActivity.class);
						startActivity(intent);
					}
					setResult(RESULT_OK);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
