/*
 * Shows one circle's home screen: its header (name, master, member count, images), a recommended
 * dish, a welfare offer and an interaction activity, plus join, exit, edit and manage actions.
 * Loading is a two-step chain: getCircleDetails asks for the circle itself, and its tagged
 * response handler getCircle then asks for the home details, whose handler fills dish, welfare,
 * interactive and hasJoin and calls updateUI. Those fields and circle are shared by every click
 * handler, so a click before the second response sees nulls and false. Join and exit requests
 * reply through their own tagged handlers, and a broadcast receiver re-requests the home details
 * when another screen changes the recommended dish.
 */
package com.talnodex.ttec.activity.circle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.custom.model.circle.CircleDetailVO;
import com.talnodex.ttec.custom.model.circle.CircleHomeDetailVO;
import com.talnodex.ttec.custom.model.circle.JoinCircleVO;
import com.talnodex.ttec.custom.model.circle.SignOutCircleVO;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.custom.view.EllipsisTextView;
import com.talnodex.ttec.custom.view.RoundedImageView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.CircleActivity;
import com.talnodex.ttec.model.CircleDish;
import com.talnodex.ttec.utils.JSONUtil;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

import org.json.JSONObject;

public class CircleHomeActivity extends BaseActivity {
	private ScrollView scrollView;
	private RelativeLayout rl_top_tool;
	private Circle circle;
	private ImageButton ib_go_back;
	private TextView tv_title;
	private ImageButton ib_actions;
	private ImageView iv_circle_bg;
	private RoundedImageView iv_circle_header;
	private TextView tv_name;
	private ImageView iv_is_vip;
	private RelativeLayout rl_circle_info;
	private TextView tv_number;
	private TextView tv_to_check;
	private TextView tv_to_join_in;
	private TextView tv_to_manage;

	private LinearLayout ll_recommend_dish;
	private LinearLayout ll_recommend_dish_content;
	private TextView tv_to_circle_dish;

	private ImageView iv_recommend_dish_pic;
	private TextView tv_recommend_dish_text;

	private LinearLayout ll_welfare;
	private LinearLayout ll_welfare_content;
	private TextView tv_to_circle_welfare;
	private LinearLayout ll_countdown;
	private LinearLayout ll_countdown_inter;
	private TextView tvWelOver;// 活动结束或未到开始时间，显示
	private TextView tvInterOver;
	private ImageView iv_welfare_pic;
	private TextView tvWelfareName;
	private TextView tvInteractionName;
	private EllipsisTextView tv_welfare_text;
	private TextView tv_end_day;
	private TextView tv_end_day_inter;

	private LinearLayout ll_interaction;
	private LinearLayout ll_interaction_content;
	private TextView tv_to_circle_interaction;
	private ImageView iv_interaction_pic;
	private EllipsisTextView tv_interaction_text;

	private RelativeLayout rlGoodInfo;
	private ImageView ivInterPic;// 互动图片
	private ImageView ivGoodPic;
	private TextView tvGoodName;// 商品名称
	private TextView tvGoodBenePrice;// 优惠价

	/**
	 * Recommended dish from the home-detail response; set to null whenever the response's data has
	 * no "dish" key, which switches updateUI to its empty-state styling.
	 */
	private CircleDish dish;
	/**
	 * Welfare activity from the "welfare" key, or null when absent; read by updateUI for the
	 * countdown and by the welfare click handlers for its id and category.
	 */
	private CircleActivity welfare;
	/**
	 * Interaction activity from the "interact" key, or null when absent; it is only shown or
	 * opened once its open-start time has passed.
	 */
	private CircleActivity interactive;
	private TextView tvSeeAllBene;
	private TextView tvSeeAllInter;
	/**
	 * Circle id sent with both detail requests. It comes from the "groupId" extra (0 when missing)
	 * and is replaced by the id of a "circle" extra when one was passed.
	 */
	private Long groupId;
	/**
	 * Request code for the edit screen; its OK result carries the updated circle back in the
	 * "circle" extra.
	 */
	private static final int requestCode_modify = 1;
	/**
	 * Request code for the manage screen; any return from it triggers a full reload through
	 * getCircleDetails.
	 */
	private static final int requestCode_manage = 2;

	private ImageLoader imageLoader;
    private DisplayImageOptions headerOptions;
	private DisplayImageOptions dishOption;
	private DisplayImageOptions interOptions;
	private DisplayImageOptions bgOptions;

	/**
	 * Whether the current user is a member, taken from userInfo.isJoin in the home-detail response
	 * and set to true after a successful join; most click handlers installed by enableClick check
	 * it first.
	 */
	private Boolean hasJoin = false;
	/**
	 * Last result code received in onActivityResult, handed back to this screen's caller by
	 * onBackPressed.
	 */
	private int result_code = 0;
	/**
	 * Holds DisplayMetrics.density, the scale factor, not a dpi value; it multiplies the 70 used
	 * for empty-state text heights.
	 */
	float densityDpi = 0;
	/**
	 * The four fields below keep the layout's original gravity, colours and text so updateUI can
	 * restore them after an earlier pass applied the centred grey empty-state look.
	 */
	private int dishTextGravity;
	private ColorStateList dishTextColors;
	private int welfareTextGravity;
	private ColorStateList welfareTextColors;
	private CharSequence welOverText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_home);

		// Each option set shows its placeholder both while loading and on failure, and caches in
		// memory and on disk with RGB_565 bitmaps, which use two bytes per pixel.
		headerOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_head)
				.showImageOnFail(R.mipmap.default_head).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		bgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_bg)
				.showImageOnFail(R.mipmap.default_bg).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		interOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_circle_inter)
				.showImageOnFail(R.mipmap.default_circle_inter).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		dishOption = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_dishes)
				.showImageOnFail(R.mipmap.default_dishes).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Only the density is kept from the metrics; the width and height are not used.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		densityDpi = dm.density;
		
		imageLoader = ImageLoader.getInstance();
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		rl_top_tool = (RelativeLayout) findViewById(R.id.rl_top_tool);
		ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_actions = (ImageButton) findViewById(R.id.ib_actions);
		iv_circle_bg = (ImageView) findViewById(R.id.iv_circle_bg);
		iv_circle_header = (RoundedImageView) findViewById(R.id.iv_circle_header);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_is_vip = (ImageView) findViewById(R.id.iv_is_vip);
		rl_circle_info = (RelativeLayout) findViewById(R.id.rl_circle_info);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_to_check = (TextView) findViewById(R.id.tv_to_check);
		tv_to_join_in = (TextView) findViewById(R.id.tv_to_join_in);
		tv_to_manage = (TextView) findViewById(R.id.tv_to_manage);
		ll_recommend_dish = (LinearLayout) findViewById(R.id.ll_recommend_dish);
		ll_recommend_dish_content = (LinearLayout) findViewById(R.id.ll_recommend_dish_content);
		tv_to_circle_dish = (TextView) findViewById(R.id.tv_to_circle_dish);
		tv_to_circle_welfare = (TextView) findViewById(R.id.tv_to_circle_welfare);
		iv_recommend_dish_pic = (ImageView) findViewById(R.id.iv_recommend_dish_pic);
		tv_recommend_dish_text = (TextView) findViewById(R.id.tv_recommend_dish_text);

		ll_welfare = (LinearLayout) findViewById(R.id.ll_welfare);
		ll_welfare_content = (LinearLayout) findViewById(R.id.ll_welfare_content);
		ll_countdown = (LinearLayout) findViewById(R.id.ll_countdown);
		ll_countdown_inter = (LinearLayout) findViewById(R.id.ll_countdown_inter);
		tvWelOver = (TextView) findViewById(R.id.tvWelOver);
		tvInterOver = (TextView) findViewById(R.id.tvInterOver);
		iv_welfare_pic = (ImageView) findViewById(R.id.iv_welfare_pic);
		tvWelfareName = (TextView) findViewById(R.id.tvWelfareName);
		tvInteractionName = (TextView) findViewById(R.id.tvInteractionName);
		tv_welfare_text = (EllipsisTextView) findViewById(R.id.tv_welfare_text);
		tv_end_day = (TextView) findViewById(R.id.tv_end_day);
		tv_end_day_inter = (TextView) findViewById(R.id.tv_end_day_inter);
		// Captured right after inflation, before any updateUI call can change these views, so the
		// values are the layout defaults.
		dishTextGravity = tv_recommend_dish_text.getGravity();
		dishTextColors = tv_recommend_dish_text.getTextColors();
		welfareTextGravity = tv_welfare_text.getGravity();
		welfareTextColors = tv_welfare_text.getTextColors();
		welOverText = tvWelOver.getText();

		ll_interaction = (LinearLayout) findViewById(R.id.ll_interaction);
		ll_interaction_content = (LinearLayout) findViewById(R.id.ll_interaction_content);
		tv_to_circle_interaction = (TextView) findViewById(R.id.tv_to_circle_interaction);
		iv_interaction_pic = (ImageView) findViewById(R.id.iv_interaction_pic);
		tv_interaction_text = (EllipsisTextView) findViewById(R.id.tv_interaction_text);
		rlGoodInfo = (RelativeLayout) findViewById(R.id.rlGoodInfo);
		ivInterPic = (ImageView) findViewById(R.id.ivInterPic);
		ivGoodPic = (ImageView) findViewById(R.id.ivGoodPic);
		tvGoodName = (TextView) findViewById(R.id.tvGoodName);
		tvGoodBenePrice = (TextView) findViewById(R.id.tvGoodBenePrice);

		tvSeeAllBene = (TextView) findViewById(R.id.tvSeeAllBene);
		tvSeeAllInter = (TextView) findViewById(R.id.tvSeeAllInter);
		// Initial handlers with no membership check. enableClick later replaces this one and the
		// other content handlers when the user is the master, is not a member, or has just joined.
		tvSeeAllBene.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent();
					// A null welfare throws here and is swallowed by the catch, so the click does
					// nothing until the home details arrive.
					intent.putExtra("objectId", welfare.getId());
					intent.putExtra("category", welfare.getCategory());
					intent.setClass(CircleHomeActivity.this, CircleBenefitsDetailActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tvSeeAllInter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent();
					intent.putExtra("objectId", interactive.getId());
					intent.putExtra("category", interactive.getCategory());
					intent.setClass(CircleHomeActivity.this, CircleBenefitsDetailActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// A passed circle takes priority over the "groupId" extra. Until the getCircle response
		// arrives, it is the only source for the id and the master uid.
		circle = (Circle) getIntent().getSerializableExtra("circle");
		groupId = getIntent().getLongExtra("groupId", 0);
		if (circle != null) {
			groupId = circle.getId();
		}

		// Starts the load chain before the receiver is registered. A dish-change broadcast sent in
		// between is not seen, but the chain's home-detail request still fetches fresh data.
		getCircleDetails();

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		dataChangeBroadCast = new DataChangeBroadCast();
		dataIntent = new IntentFilter();
		dataIntent.addAction(broadcast_action_recommend_dish_change);
		registerReceiver(dataChangeBroadCast, dataIntent);

		ib_go_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ib_actions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup view and window are built on every tap, so no state carries over
				// between openings of the actions menu.
				View view = getLayoutInflater().inflate(R.layout.layout_circle_home_action, null, false);

				final TextView tv_sign_out_circle = (TextView) view.findViewById(R.id.tv_sign_out_circle);
				TextView tv_modify_circle = (TextView) view.findViewById(R.id.tv_modify_circle);
				final LinearLayout ll_modify_home = (LinearLayout) view.findViewById(R.id.ll_modify_home);

				// Passing true makes the popup focusable, so it takes key events such as back
				// while it is open.
				final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

				
				// Dismisses the menu first, then asks for confirmation. Only the right button
				// calls signOut, and the dialog closes either way.
				tv_sign_out_circle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						final DialogTwoButton dtb = new DialogTwoButton(CircleHomeActivity.this);
						dtb.setMessage("确定要退出圈子？");
						dtb.setOnLetButtonClick("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dtb.dismiss();
							}
						});
						dtb.setOnRightButtonClick("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								signOut();
								dtb.dismiss();
							}
						});
						dtb.show();
					}
				});

				// The edit row is shown only when the current userId equals the circle's master
				// uid. The same comparison decides the master layout in updateUI.
				if (userId.equals(circle.getMasterUid())) {
					ll_modify_home.setVisibility(View.VISIBLE);
				} else {
					ll_modify_home.setVisibility(View.GONE);
				}

				tv_modify_circle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						// 修改圈子
						Intent intent = new Intent();
						intent.putExtra("circle", circle);
						intent.setClass(CircleHomeActivity.this, CircleCreateActivity.class);
						// Started for a result so onActivityResult can apply the edited circle
						// without reloading.
						startActivityForResult(intent, requestCode_modify);
					}
				});

				// With outside touches enabled and a background drawable set, a touch outside the
				// popup dismisses it.
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(rl_top_tool);
			}
		});

		tv_to_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("circle", circle);
				intent.setClass(CircleHomeActivity.this, CircleMemberListActivity.class);
				startActivity(intent);
			}
		});

		tv_to_manage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查看管理
				Intent intent = new Intent();
				intent.putExtra("circle", circle);
				intent.putExtra("tab", "FRAGMENT_FLAG_CIRCLE_MEMBERS");
				intent.setClass(CircleHomeActivity.this, CircleManageActivity.class);
				// Started for a result. When it returns, the whole screen is reloaded because
				// membership or content may have changed there.
				startActivityForResult(intent, requestCode_manage);
			}
		});

		tv_to_join_in.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action is chosen from the button's current label. updateUI and joinCircle
				// set it to "加入" for non-members and "退出" for members, and any other label falls
				// into the exit branch.
				if (TextUtils.equals(tv_to_join_in.getText().toString(), "加入")) {
					// The progress dialog opened here is closed by dismissDialog at the top of
					// joinCircle.
					createDialog("正在处理...");
					JoinCircleVO vo = new JoinCircleVO(circle.getId(), 1);
					vo.request(getApplication(), "joinCircle", CircleHomeActivity.this);
				} else {
					// 退出
					final DialogTwoButton dtb = new DialogTwoButton(CircleHomeActivity.this);
					dtb.setMessage("确定要退出圈子？");
					dtb.setOnLetButtonClick("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dtb.dismiss();
						}
					});
					dtb.setOnRightButtonClick("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							signOut();
							dtb.dismiss();
						}
					});
					dtb.show();
				}
			}
		});

		ll_recommend_dish_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Non-members who are not this circle's master get a toast instead of the dish
					// page. The toast text depends on whether the global config marks the user as
					// a master.
					if (!hasJoin && !userId.equals(circle.getMasterUid())) {
						if (ConfigInfo.getInstance().isMaster()) {
							showToast(getString(R.string.you_are_master));
						} else {
							showToast(getString(R.string.please_jion_circle));
						}
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("data", dish);
					// A null dish throws here and the catch swallows it, so tapping the empty dish
					// area does nothing.
					intent.putExtra("dishesId", dish.getCookbookId());
					intent.setClass(CircleHomeActivity.this, MenuDetailActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tv_to_circle_dish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("circle", circle);
				intent.putExtra("tab", "FRAGMENT_FLAG_CIRCLE_DISH");
				intent.setClass(CircleHomeActivity.this, CircleManageActivity.class);
				startActivity(intent);
			}
		});

		ll_welfare_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.putExtra("objectId", welfare.getId());
					intent.putExtra("category", welfare.getCategory());
					intent.setClass(CircleHomeActivity.this, CircleBenefitsDetailActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tv_to_circle_welfare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("circle", circle);
				intent.putExtra("tab", "FRAGMENT_FLAG_CIRCLE_ACTIVITY");
				intent.setClass(CircleHomeActivity.this, CircleManageActivity.class);
				startActivity(intent);
			}
		});

		ll_interaction_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The interaction opens only after its openStartTime. This matches updateUI, which
				// hides the interaction's details before that time.
				if (interactive != null && interactive.getOpenStartTime() < System.currentTimeMillis()) {
					try {
						Intent intent = new Intent();
						intent.putExtra("objectId", interactive.getId());
						intent.putExtra("category", interactive.getCategory());
						intent.setClass(CircleHomeActivity.this, CircleBenefitsDetailActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		tv_to_circle_interaction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("circle", circle);
				intent.putExtra("tab", "FRAGMENT_FLAG_CIRCLE_ACTIVITY");
				intent.setClass(CircleHomeActivity.this, CircleManageActivity.class);
				startActivity(intent);
			}
		});
	}

	// getCircle 回调中会继续请求首页详情
	private void getCircleDetails() {
		// The progress dialog is closed by getHomeDetail, the last step of the chain, and not by
		// getCircle.
		createDialog("正在加载...");
		CircleDetailVO vo = new CircleDetailVO(groupId);
		vo.request(getApplication(), "getCircle", this);
	}

	/**
	 * Handler for the "getCircle" tag. The request in getCircleDetails names that tag, and the
	 * annotation asks for delivery on the UI thread.
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getCircle")
	public void getCircle(JSONObject json) {
		// The home-detail request is sent first, before any checks, so the chain always reaches
		// getHomeDetail. That response's updateUI uses whatever circle holds at that moment.
		getHomeDetails();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			return;
		}
		if (json == null) {
			return;
		}
		try {
			String result = json.getString("result");
			// The result field is "0" on success and "1" on failure with a message in desc. Any
			// other value changes nothing.
			if ("1".equals(result)) {
				String desc = json.getString("desc");
				showToast(desc);
			} else if ("0".equals(result)) {
				JSONObject data = json.getJSONObject("data");
				// Replaces the intent's circle with the server copy, or with null when data has no
				// "group" key.
				circle = data.has("group") ? (Circle) JSONUtil.toBean(data.getJSONObject("group"), Circle.class) : null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent both by getCircle and by the dish-change receiver. Each response fully replaces dish,
	 * welfare, interactive and hasJoin.
	 */
	private void getHomeDetails() {
		CircleHomeDetailVO vo = new CircleHomeDetailVO(groupId);
		vo.request(getApplication(), "getHomeDetail", this);
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getHomeDetail")
	public void getHomeDetail(JSONObject json) {
		// Closes the loading dialog opened in getCircleDetails, even when the network check below
		// ends the handler early.
		dismissDialog();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			return;
		}
		if (json == null) {
			return;
		}
		try {
			String result = json.getString("result");
			if ("1".equals(result)) {
				String desc = json.getString("desc");
				showToast(desc);
			} else if ("0".equals(result)) {
				JSONObject data = json.getJSONObject("data");
				dish = data.has("dish") ? (CircleDish) JSONUtil.toBean(data.getJSONObject("dish"), CircleDish.class) : null;
				welfare = data.has("welfare") ? (CircleActivity) JSONUtil.toBean(data.getJSONObject("welfare"), CircleActivity.class)
						: null;
				interactive = data.has("interact") ? (CircleActivity) JSONUtil.toBean(data.getJSONObject("interact"), CircleActivity.class)
						: null;
				// A missing userInfo object counts as not joined. A userInfo without isJoin
				// throws, and the catch skips updateUI.
				hasJoin = data.has("userInfo") ? data.getJSONObject("userInfo").getBoolean("isJoin") : false;
				updateUI();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Rebuilds the header and the three content sections from the current fields. It can run more
	 * than once, so every branch sets or restores the view state the other branch may have
	 * changed.
	 */
	private void updateUI() {
		tv_title.setText(circle.getGroupName());
		tv_name.setText(TextUtils.isEmpty(circle.getMasterName()) ? "" : circle.getMasterName());
		tv_number.setText(circle.getCurrentSize() + "");

		imageLoader.displayImage(UrlHelper.getImageUrl(circle.getBackground()), iv_circle_bg, bgOptions);
		imageLoader.displayImage(UrlHelper.getImageUrl(circle.getPicture()), iv_circle_header, headerOptions);

		// First visibility pass: the master gets the actions menu and the manage link, while
		// everyone else gets the member info row and the join button. The button-control block at
		// the end sets the join button and menu again.
		if (userId.equals(circle.getMasterUid())) {
			ib_actions.setVisibility(View.VISIBLE);
			tv_to_manage.setVisibility(View.VISIBLE);
			rl_circle_info.setVisibility(View.GONE);
			tv_to_join_in.setVisibility(View.GONE);
		} else {
			ib_actions.setVisibility(View.GONE);
			tv_to_manage.setVisibility(View.GONE);
			rl_circle_info.setVisibility(View.VISIBLE);
			tv_to_join_in.setVisibility(View.VISIBLE);
		}

		if (dish != null) {
			ll_recommend_dish.setVisibility(View.VISIBLE);
			iv_recommend_dish_pic.setVisibility(View.VISIBLE);
			// Restores the original gravity and colour in case an earlier pass showed the centred
			// grey "no dishes" look.
			tv_recommend_dish_text.setGravity(dishTextGravity);
			tv_recommend_dish_text.setTextColor(dishTextColors);
			if (!TextUtils.isEmpty(dish.getPhoto())) {
				DisplayImageOptions options=new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_dishes)
						.showImageOnFail(R.mipmap.default_dishes)
						.cacheInMemory(true).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				// The photo field can hold several comma-separated names, and only the first is
				// shown. For example, "a.jpg,b.jpg" loads "a.jpg".
				String[] pics = dish.getPhoto().split(",");
				imageLoader.displayImage(UrlHelper.getImageUrl(pics[0]), iv_recommend_dish_pic, options);
			}
			tv_recommend_dish_text.setText(dish.getTitle());
		} else {
			tv_recommend_dish_text.setText(R.string.no_dishes);
			iv_recommend_dish_pic.setVisibility(View.GONE);
			tv_recommend_dish_text.setGravity(Gravity.CENTER);
			tv_recommend_dish_text.setTextColor(getResources().getColor(R.color._a4a4a4));
		}

		if (welfare != null) {
			ll_welfare.setVisibility(View.VISIBLE);
			tvSeeAllBene.setVisibility(View.VISIBLE);
			tvWelfareName.setVisibility(View.VISIBLE);
			tvWelfareName.setText(welfare.getTitle());
			tv_welfare_text.setText(welfare.getDescription());
			tv_welfare_text.setGravity(welfareTextGravity);
			tv_welfare_text.setTextColor(welfareTextColors);
			// Undoes the fixed height from the empty-state branch. setHeight pins both the minimum
			// and the maximum, so both are reset here.
			tv_welfare_text.setMinHeight(0);
			tv_welfare_text.setMaxHeight(Integer.MAX_VALUE);
			ll_countdown.setVisibility(View.VISIBLE);
			tvWelOver.setVisibility(View.GONE);
			// Restores the layout's original text, because the not-started branch below overwrites
			// it with "未开始".
			tvWelOver.setText(welOverText);
			// A deadline already past is clamped to 0 so the countdown never shows a negative day
			// count.
			Long time = welfare.getEndTime() - Calendar.getInstance().getTime().getTime();
			if (time < 0) {
				time = 0L;
			}
			// Whole days left, truncated. For example, 216,000,000 ms (2.5 days) divided by
			// 86,400,000 gives 2.
			int mDay = (int) (time / (1000 * 60 * 60 * 24));
			tv_end_day.setText(mDay + "");
			// The not-started case is checked first. The countdown is replaced by "未开始" before
			// start, by the original over text after the end, and is shown in between.
			if(welfare.getStartTime()>System.currentTimeMillis()){
				ll_countdown.setVisibility(View.GONE);
				tvWelOver.setVisibility(View.VISIBLE);
				tvWelOver.setText("未开始");
			}else if (welfare.getEndTime() < System.currentTimeMillis()) {
				ll_countdown.setVisibility(View.GONE);
				tvWelOver.setVisibility(View.VISIBLE);
			}
			// The product name, deal price (prefixed with ￥) and product picture all come from the
			// welfare object itself.
			rlGoodInfo.setVisibility(View.VISIBLE);
			tvGoodName.setText(welfare.getCommName());
			tvGoodBenePrice.setText("￥" + welfare.getDealPrice());
			imageLoader.displayImage(UrlHelper.getImageUrl(welfare.getPicture()), ivGoodPic, dishOption);
		} else {
			rlGoodInfo.setVisibility(View.GONE);
			tvSeeAllBene.setVisibility(View.GONE);
			tvWelfareName.setVisibility(View.GONE);
			tv_welfare_text.setText(R.string.no_walfare);
			tv_welfare_text.setGravity(Gravity.CENTER);
			// Fixes the empty-state height at 70 times density, for example 140 px when density is
			// 2.0. The visible branch resets this.
			tv_welfare_text.setHeight((int)(70 * densityDpi));
			tv_welfare_text.setTextColor(getResources().getColor(R.color._a4a4a4));
			ll_countdown.setVisibility(View.GONE);
		}
		// An interaction that has not opened yet is treated exactly like a missing one and gets
		// the empty-state styling.
		if (interactive != null&&interactive.getOpenStartTime()<System.currentTimeMillis()) {
			ll_interaction.setVisibility(View.VISIBLE);
			tvInteractionName.setText(interactive.getTitle());
			tv_interaction_text.setText(interactive.getDescription());
			Long time = interactive.getEndTime() - Calendar.getInstance().getTime().getTime();
			if (time < 0) {
				time = 0L;
			}
			// Same truncated day count as the welfare section, computed from the interaction's end
			// time.
			int mDay = (int) (time / (1000 * 60 * 60 * 24));
			tv_end_day_inter.setText(mDay + "");
			// After the end time, the "over" label replaces the countdown.
			if (interactive.getEndTime() < System.currentTimeMillis()) {
				tvInterOver.setVisibility(View.VISIBLE);
				ll_countdown_inter.setVisibility(View.GONE);
			}
			ivInterPic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(UrlHelper.getImageUrl(interactive.getPicture()), ivInterPic, interOptions);
		} else {
			ivInterPic.setVisibility(View.GONE);
			tvSeeAllInter.setVisibility(View.GONE);
			tvInteractionName.setVisibility(View.GONE);
			ll_countdown_inter.setVisibility(View.GONE);
			tv_interaction_text.setText(R.string.no_interact);
			tv_interaction_text.setGravity(Gravity.CENTER);
			tv_interaction_text.setHeight((int)(70 * densityDpi));
			tv_interaction_text.setTextColor(getResources().getColor(R.color._a4a4a4));
		}

		// 控制按钮显示
		if (userId.equals(circle.getMasterUid())) {
			tv_to_join_in.setVisibility(View.GONE);
			ib_actions.setVisibility(View.VISIBLE);
			// Swaps in the membership-gated handlers. For a master, hasJoin is usually false, so
			// the gated handlers answer with the master toast.
			enableClick();
		} else if (hasJoin) {
			tv_to_join_in.setVisibility(View.VISIBLE);
			tv_to_join_in.setText("退出");
			final Drawable drawable = getResources().getDrawable(R.drawable.ic_tuichu_selecter); 
			tv_to_join_in.setCompoundDrawablesWithIntrinsicBounds (drawable,null,null,null);	
		} else {
			// A user flagged as a master in the global config cannot join this circle, so the join
			// button is hidden for them.
			if (ConfigInfo.getInstance().isMaster()) {
				tv_to_join_in.setVisibility(View.GONE);
			} else {
				tv_to_join_in.setVisibility(View.VISIBLE);
				tv_to_join_in.setText("加入");
				final Drawable drawable = getResources().getDrawable(R.drawable.ic_jiaru_selecter); 
				tv_to_join_in.setCompoundDrawablesWithIntrinsicBounds (drawable,null,null,null);
			}
			ib_actions.setVisibility(View.GONE);
			enableClick();
		}
		scrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the six content and see-all handlers with versions that check hasJoin when clicked.
	 * Because the check runs at click time, a later change to hasJoin takes effect without
	 * installing new handlers.
	 */
	private void enableClick() {
		tvSeeAllBene.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (hasJoin) {
					try {
						Intent intent = new Intent();
						intent.putExtra("objectId", welfare.getId());
						intent.putExtra("category", welfare.getCategory());
						intent.setClass(CircleHomeActivity.this, CircleBenefitsDetailActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (ConfigInfo.getInstance().isMaster()) {
						showToast(getString(R.string.you_are_master));
					} else {
						showToast(getString(R.string.please_jion_circle));
					}
					return;
				}
			}
		});
		tvSeeAllInter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (hasJoin) {
					try {
						Intent intent = new Intent();
						intent.putExtra("objectId", interactive.getId());
						intent.putExtra("category", interactive.getCategory());
						intent.setClass(CircleHomeActivity.this, CircleBenefitsDetailActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (ConfigInfo.getInstance().isMaster()) {
						showToast(getString(R.string.you_are_master));
					} else {
						showToast(getString(R.string.please_jion_circle));
					}
					return;
				}
			}
		});
		ll_welfare_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasJoin) {
					// The extra null check lets a member tap an empty welfare section without
					// anything happening.
					if (welfare != null) {
						try {
							Intent intent = new Intent();
							intent.putExtra("objectId", welfare.getId());
							intent.putExtra("category", welfare.getCategory());
							intent.setClass(CircleHomeActivity.this, CircleBenefitsDetailActivity.class);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if (ConfigInfo.getInstance().isMaster()) {
						showToast(getString(R.string.you_are_master));
					} else {
						showToast(getString(R.string.please_jion_circle));
					}
					return;
				}
			}
		});
		ll_interaction_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasJoin) {
					// Members can open the interaction only once its open-start time has been
					// reached.
					if (interactive != null&&interactive.getOpenStartTime()<=System.currentTimeMillis()) {
						try {
							Intent intent = new Intent();
							intent.putExtra("objectId", interactive.getId());
							intent.putExtra("category", interactive.getCategory());
							intent.setClass(CircleHomeActivity.this, CircleBenefitsDetailActivity.class);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if (ConfigInfo.getInstance().isMaster()) {
						showToast(getString(R.string.you_are_master));
					} else {
						showToast(getString(R.string.please_jion_circle));
					}
					return;
				}
			}
		});
		tv_to_circle_dish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasJoin) {
					Intent intent = new Intent();
					intent.putExtra("circle", circle);
					intent.putExtra("tab", "FRAGMENT_FLAG_CIRCLE_DISH");
					intent.setClass(CircleHomeActivity.this, CircleManageActivity.class);
					startActivity(intent);
				} else {
					if (ConfigInfo.getInstance().isMaster()) {
						showToast(getString(R.string.you_are_master));
					} else {
						showToast(getString(R.string.please_jion_circle));
					}
					return;
				}
			}
		});
		tv_to_circle_welfare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasJoin) {
					Intent intent = new Intent();
					intent.putExtra("circle", circle);
					intent.putExtra("tab", "FRAGMENT_FLAG_CIRCLE_ACTIVITY");
					intent.setClass(CircleHomeActivity.this, CircleManageActivity.class);
					startActivity(intent);
				} else {
					if (ConfigInfo.getInstance().isMaster()) {
						showToast(getString(R.string.you_are_master));
					} else {
						showToast(getString(R.string.please_jion_circle));
					}
					return;
				}
			}
		});
		tv_to_circle_interaction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasJoin) {
					Intent intent = new Intent();
					intent.putExtra("circle", circle);
					intent.putExtra("tab", "FRAGMENT_FLAG_CIRCLE_ACTIVITY");
					intent.setClass(CircleHomeActivity.this, CircleManageActivity.class);
					startActivity(intent);
				} else {
					if (ConfigInfo.getInstance().isMaster()) {
						showToast(getString(R.string.you_are_master));
					} else {
						showToast(getString(R.string.please_jion_circle));
					}
					return;
				}
			}
		});
	}

	/**
	 * Handler for the "joinCircle" tag, answering the request sent from the join button.
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "joinCircle")
	public void joinCircle(JSONObject json) {
		dismissDialog();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			return;
		}
		if (json == null) {
			return;
		}
		try {
			String result = json.getString("result");
			if ("1".equals(result)) {
				String desc = json.getString("desc");
				showToast(desc);
			} else if ("0".equals(result)) {
				showToast("加入圈成功");
				// Tells other screens that the user's circle list changed, using the same action
				// string as after signing out.
				sendUserCircleChangeNotification();
				
				
				hasJoin = true;
				tv_to_join_in.setText("退出");
				final Drawable drawable = getResources().getDrawable(R.drawable.ic_tuichu_selecter); 
				tv_to_join_in.setCompoundDrawablesWithIntrinsicBounds (drawable,null,null,null);
				// Reinstalls the gated handlers. hasJoin is already true at this point, so they
				// now open the detail and manage screens.
				enableClick();
				// The member count is updated locally instead of being fetched again, so 12
				// becomes 13 on screen.
				circle.setCurrentSize(circle.getCurrentSize() + 1);
				tv_number.setText(circle.getCurrentSize() + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the popup's exit entry and the exit button. The response goes to signOutCircle.
	 */
	private void signOut() {
		createDialog("正在加载...");
		// The 1 passed to SignOutCircleVO matches the one JoinCircleVO receives in the join
		// handler.
		SignOutCircleVO vo = new SignOutCircleVO(circle.getId(), 1);
		vo.request(getApplication(), "signOutCircle", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "signOutCircle")
	public void signOutCircle(JSONObject json) {
		dismissDialog();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			return;
		}
		if (json == null) {
			return;
		}
		try {
			String result = json.getString("result");
			if ("1".equals(result)) {
				String desc = json.getString("desc");
				showToast(desc);
			} else if ("0".equals(result)) {
				sendUserCircleChangeNotification();
				// A master leaving is sent on to the sign-out screen, while other users just get a
				// toast. This screen then closes in both cases.
				if (userId.equals(circle.getMasterUid())) {
					Intent intent = new Intent();
					intent.setClass(CircleHomeActivity.this, CircleSignOutActivity.class);
					startActivity(intent);
				} else {
					showToast("成功退出" + circle.getGroupName());
				}
				// RESULT_OK is set directly here, bypassing result_code, so the caller can refresh
				// after the user leaves.
				setResult(Activity.RESULT_OK);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the circle-change action with no extras. Receivers only learn that something changed,
	 * not which circle.
	 */
	private void sendUserCircleChangeNotification() {
		Intent intent = new Intent();
		intent.setAction("com.xyhc.broadcast_action_circle_change");
		sendBroadcast(intent);
	}

	private DataChangeBroadCast dataChangeBroadCast;
	private IntentFilter dataIntent;
	/**
	 * Public so other screens can send this action. Receiving it makes this screen reload its home
	 * details.
	 */
	public static final String broadcast_action_recommend_dish_change = "broadcast_action_recommend_dish_change";

	private class DataChangeBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registered in onCreate lists only this action, so the check only guards
			// against receiving any other action.
			if (intent.getAction().equals(broadcast_action_recommend_dish_change)) {
				getHomeDetails();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. Skipping it would leak the receiver when the
		// activity is destroyed.
		unregisterReceiver(dataChangeBroadCast);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCode_modify) {
			if (Activity.RESULT_OK == resultCode) {
				try {
					// Only the header is refreshed from the returned circle. A missing intent or
					// extra throws and is caught, which leaves the screen unchanged.
					circle = (Circle) data.getSerializableExtra("circle");
					tv_title.setText(circle.getGroupName());
					tv_name.setText(TextUtils.isEmpty(circle.getMasterName()) ? "" : circle.getMasterName());
					tv_number.setText(circle.getCurrentSize() + "");
					// These locals shadow the fields of the same name but are built with identical
					// settings.
					DisplayImageOptions headerOptions = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.mipmap.default_head).showImageOnFail(R.mipmap.default_head).cacheInMemory(true)
							.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					DisplayImageOptions bgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_bg)
							.showImageOnFail(R.mipmap.default_bg).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
							.build();
					imageLoader.displayImage(UrlHelper.getImageUrl(circle.getBackground()), iv_circle_bg, bgOptions);
					imageLoader.displayImage(UrlHelper.getImageUrl(circle.getPicture()), iv_circle_header, headerOptions);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == requestCode_manage) {
			// The manage screen triggers a full reload whatever its result code.
			getCircleDetails();
		}
		// Recorded for every request code, so the last sub-screen to return decides what
		// onBackPressed reports.
		result_code = resultCode;
	}

	@Override
	public void onBackPressed() {
		// Hands the last recorded result code to the caller, RESULT_CANCELED (0) if no sub-screen
		// has returned, before closing.
		setResult(result_code);
		finish();
	}
}
