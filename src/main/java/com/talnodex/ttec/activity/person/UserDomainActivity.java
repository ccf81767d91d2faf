/*
 * Shows one user's profile page, identified by the domainId extra, and lets the viewer follow that
 * user or open related screens. onCreate looks up the views and attaches click handlers. onResume
 * requests the detail each time the screen comes to the front. The userDomain reply is parsed into
 * domainDetail, which updateUI turns into images, texts and button visibility and which most click
 * handlers read. Follow and unfollow go through toggle, and its focusMember and unfocusMember
 * replies set the checkbox. The handlers that open screens or send requests check
 * isNetWorkAvailable first and show the check_net toast otherwise.
 */
package com.talnodex.ttec.activity.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.activity.MealDateListActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.activity.WebActivity;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.custom.model.circle.FocusCircleMemberVO;
import com.talnodex.ttec.custom.model.circle.UnFocusCircleMemberVO;
import com.talnodex.ttec.custom.model.person.UserDomainVO;
import com.talnodex.ttec.custom.view.RoundedImageView;
import com.talnodex.ttec.model.DomainDetail;
import com.talnodex.ttec.utils.CommonUtils;
import com.talnodex.ttec.utils.JSONUtil;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class UserDomainActivity extends BaseActivity{
	
	private ScrollView scrollView;
	
	private ImageButton ib_go_back;
	
	private TextView tv_title;
	
	private TextView tv_modify_domain;
	
	private RoundedImageView iv_header;
	
	private TextView tv_name;
	
	private CheckBox cb_focus;
	
	private ImageButton ib_circle;
	
	private ImageButton ib_sale;
	
	private ImageView iv_bg;
	
	private TextView tv_say_content;
	
	private RelativeLayout rl_user_dish;
	
	private RelativeLayout rl_user_food;
	
	private LinearLayout ll_dish;
	
	private TextView tv_dish_name;
	
	private ImageView iv_dish_pic_1;
	
	private ImageView iv_dish_pic_2;
	
	private ImageView iv_dish_pic_3;
	
	private Long domainId;//当前要显示的用户id
	
	/**
	 * Null until the first successful userDomain reply, and replaced by each later one.
	 */
	private DomainDetail domainDetail;
	
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_domain);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_modify_domain = (TextView) findViewById(R.id.tv_modify_domain);
		iv_header = (RoundedImageView) findViewById(R.id.iv_header);
		tv_name = (TextView) findViewById(R.id.tv_name);
		cb_focus = (CheckBox) findViewById(R.id.cb_focus);
		ib_circle = (ImageButton) findViewById(R.id.ib_circle);
		ib_sale = (ImageButton) findViewById(R.id.ib_sale);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		tv_say_content = (TextView) findViewById(R.id.tv_say_content);
		rl_user_dish = (RelativeLayout) findViewById(R.id.rl_user_dish);
		rl_user_food = (RelativeLayout) findViewById(R.id.rl_user_food);
		ll_dish = (LinearLayout) findViewById(R.id.ll_dish);
		tv_dish_name = (TextView) findViewById(R.id.tv_dish_name);
		iv_dish_pic_1 = (ImageView) findViewById(R.id.iv_dish_pic_1);
		iv_dish_pic_2 = (ImageView) findViewById(R.id.iv_dish_pic_2);
		iv_dish_pic_3 = (ImageView) findViewById(R.id.iv_dish_pic_3);
		// A missing extra gives 0, which is then sent as the id in every request from this screen.
		domainId = getIntent().getLongExtra("domainId", 0l);
		
		imageLoader = ImageLoader.getInstance();
		
		ib_go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving by the back button reports RESULT_CANCELED to a caller that started this
				// screen for a result.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		rl_user_dish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isNetWorkAvailable()) {
					Intent intent = new Intent();
					// The menu list gets only the user id and does not need the loaded detail.
					intent.putExtra("userId", domainId);
					intent.setClass(UserDomainActivity.this, PersonMenuActivity.class);
					startActivity(intent);
				} else
					showToast(getString(R.string.check_net));
			}
		});
		
		rl_user_food.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isNetWorkAvailable()) {
					// The food screen gets several detail values; any exception thrown while
					// building the intent is caught and printed.
					try {
						Intent intent = new Intent();
						intent.putExtra("userId", domainId);
						intent.putExtra("userPhoto", domainDetail.getUserPhoto());
						intent.putExtra("username", domainDetail!=null?domainDetail.getName():"");
						intent.putExtra("groupId", domainDetail.getGroupId());
						intent.putExtra("merchant", domainDetail.getMerchant());
						intent.putExtra("groupMaster", domainDetail.getGroupMaster());
						intent.setClass(UserDomainActivity.this, MealDateListActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					showToast(getString(R.string.check_net));
			}
		});
		
		tv_modify_domain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isNetWorkAvailable()) {
					Intent intent = new Intent();
					// The edit screen is reachable only through tv_modify_domain, which updateUI
					// shows only on the viewer's own page; onResume reloads the detail when the
					// user returns.
					intent.putExtra("domainId", domainId);
					intent.setClass(UserDomainActivity.this, EditUserDomainActivity.class);
					startActivity(intent);
				}else
					showToast(getString(R.string.check_net));
			}
		});
		
		ll_dish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isNetWorkAvailable()) {
					// Tapping the dish row before the detail has loaded does nothing.
					if(domainDetail!=null){
						Intent intent = new Intent();
						intent.putExtra("dishesId", domainDetail.getCookbookId());
						intent.setClass(UserDomainActivity.this, MenuDetailActivity.class);
						startActivity(intent);
					}
				}else
					showToast(getString(R.string.check_net));
			}
		});
		
		cb_focus.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				// A CheckBox has already flipped its checked state when onClick runs, so isChecked
				// gives the requested state; setting it back keeps the box showing the old state
				// until a successful reply sets it.
				boolean focus = cb_focus.isChecked();
				cb_focus.setChecked(!focus);
				if (isNetWorkAvailable()) {
					toggle(focus);
				}else
					showToast(getString(R.string.check_net));
			}
		});
		
		ib_circle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isNetWorkAvailable()) {
					// Opens only for a non-null, positive groupId.
					if (domainDetail != null && domainDetail.getGroupId() != null && domainDetail.getGroupId() >0) {
						Intent intent = new Intent();
						intent.setClass(UserDomainActivity.this, CircleHomeActivity.class);
						intent.putExtra("groupId", domainDetail.getGroupId());
						startActivity(intent);
					} 
				}else
					showToast(getString(R.string.check_net));
			}
		});
		
		ib_sale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isNetWorkAvailable()) {
					// Needs the loaded detail because the seller page address is built from its
					// uid, not from domainId.
					if (domainDetail != null) {
						Intent orderIntent = new Intent(UserDomainActivity.this, WebActivity.class);
						orderIntent.putExtra("url", "http://m.shop.example/foodtime/jsp/market/sellerIndex.jsp?userId="+domainDetail.getUid());
						startActivity(orderIntent );
					}
				}else
					showToast(getString(R.string.check_net));
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs when the screen is first shown, so onCreate does not request the detail
		// itself.
		if(isNetWorkAvailable()){
			getZoneDetail();
		}else
			showToast(getString(R.string.check_net));
	};
	
	/**
	 * 获取个人专区的详细信息
	 */
	private void getZoneDetail() {
		// userDomain dismisses this dialog whatever the reply is.
		createDialog("正在加载...");
		UserDomainVO vo = new UserDomainVO(domainId);
		vo.request(getApplication(), "userDomain", this);
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "userDomain")
	public void userDomain(JSONObject json) {
		dismissDialog();
		if(!isNetWorkAvailable()){
			showToast(getString(R.string.check_net));
		}else if (json != null) {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
					// For result "1" the desc is shown, reLogin is given the reply, and the screen
					// closes when the reply has a logintag key.
					CommonUtils.reLogin(json, UserDomainActivity.this);
					if(json.has("logintag"))
						finish();
				} else if ("0".equals(result)) {
					// The detail is read from data.zone; if the key is missing, the exception is
					// printed and the previous detail and UI stay as they were.
					domainDetail = (DomainDetail) JSONUtil.toBean(json.getJSONObject("data").getJSONObject("zone"), DomainDetail.class);
					updateUI();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void updateUI(){
		// On the viewer's own page, where domainId equals the userId field, the edit link replaces
		// the follow box; on anyone else's page the follow box is shown instead.
		if(!domainId.equals(userId)){
			tv_modify_domain.setVisibility(View.GONE);
			cb_focus.setVisibility(View.VISIBLE);
		}else{
			tv_modify_domain.setVisibility(View.VISIBLE);
			cb_focus.setVisibility(View.GONE);
		}
		if (domainDetail != null) {
			//为背景和头像加载图片
			imageLoader.displayImage(UrlHelper.getImageUrl(domainDetail.getBackground()), iv_bg, new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_bg)
					.showImageOnFail(R.mipmap.default_bg).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build());
			imageLoader.displayImage(UrlHelper.getImageUrl(domainDetail.getUserPhoto()), iv_header, new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_head)
					.showImageOnFail(R.mipmap.default_head).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build());
			tv_title.setText(domainDetail.getName()+"的地盘");
			tv_name.setText(domainDetail.getName());

			// States 1 and 3 show as followed, with the box checked and labelled for unfollowing.
			if(domainDetail.getFocusState() == 1 || domainDetail.getFocusState() == 3){
				cb_focus.setChecked(true);
				cb_focus.setText("取消");
			}else{
				cb_focus.setChecked(false);
				cb_focus.setText("关注");
			}
			//判断是否有卖家
			if (!TextUtils.isEmpty(domainDetail.getMerchant())) {
				ib_sale.setVisibility(View.VISIBLE);
			} else {
				ib_sale.setVisibility(View.GONE);
			}
			//判断是否有圈子
			if (domainDetail.getGroupMaster() > 0) {
				// A groupMaster above 0 shows the circle button, though its click also needs a
				// positive groupId.
				ib_circle.setVisibility(View.VISIBLE);
			} else {
				ib_circle.setVisibility(View.GONE);
			}
			//心情
			tv_say_content.setText( (domainDetail.getDescription()!=null && !"".equals(domainDetail.getDescription())) ? domainDetail.getDescription(): "这家伙很懒，什么也没留下...");
			
			//最新推荐菜谱
			if (domainDetail.getCookbookId() <= 0) {
				ll_dish.setVisibility(View.GONE);
			} else {
				// A positive cookbookId shows the dish row with its name and up to three pictures;
				// 0 or below hides the row.
				ll_dish.setVisibility(View.VISIBLE);
				tv_dish_name.setText(domainDetail.getCookbookName());
				// cookbookPicture is a comma-separated list: "a,b,c,d" gives four entries, of
				// which only the first three are loaded.
				String[] cookbookPicture = domainDetail.getCookbookPicture().split(",");
				if (cookbookPicture != null) {
					DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_dishes)
							.showImageOnFail(R.mipmap.default_dishes).cacheInMemory(true)
							.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
							.build();
					// With two entries, pictures 1 and 2 load and picture 3 is not touched, so it
					// keeps whatever it showed before; with one entry only picture 1 loads.
					if (cookbookPicture.length > 1) {
						imageLoader.displayImage(UrlHelper.getImageUrl(cookbookPicture[0]), iv_dish_pic_1, options);
						imageLoader.displayImage(UrlHelper.getImageUrl(cookbookPicture[1]), iv_dish_pic_2, options);
						if (cookbookPicture.length > 2) {
							imageLoader.displayImage(UrlHelper.getImageUrl(cookbookPicture[2]), iv_dish_pic_3, options);
						}
					}else{
						imageLoader.displayImage(UrlHelper.getImageUrl(cookbookPicture[0]), iv_dish_pic_1, options);
					}
				}
			}
			
			// The scroll view becomes visible only once a detail has been applied.
			scrollView.setVisibility(android.widget.ScrollView.VISIBLE);
		}
	}

	/**
	 * 根据当前的状态点击进行关注或取消关注操作
	 */
	private void toggle(boolean focus) {
		createDialog("正在处理...");
		// focus is the state the tap asked for, not the current server state.
		if (!focus) {
			// Unchecked means unfollow; both replies dismiss the dialog opened here.
			UnFocusCircleMemberVO vo = new UnFocusCircleMemberVO(domainId);
			vo.request(getApplication(), "unfocusMember",this);
		} else {
			FocusCircleMemberVO vo = new FocusCircleMemberVO(domainId);
			vo.request(getApplication(), "focusMember", this);
		}
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "focusMember")
	public void focusMember(JSONObject json) {
		// No focus state is stored here; domainDetail keeps the state from the last load until
		// onResume fetches it again.
		dismissDialog();
		if(!isNetWorkAvailable()){
			showToast(getString(R.string.check_net));
		}else if (json != null) {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					showToast("关注成功");
					// The checkbox is set again only on success; on a failure reply it keeps its
					// previous state.
					cb_focus.setChecked(true);
					cb_focus.setText("取消");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "unfocusMember")
	public void unfocusMember(JSONObject json) {
		dismissDialog();
		if(!isNetWorkAvailable()){
			showToast(getString(R.string.check_net));
		}else if (json != null) {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					// Works like focusMember: only a "0" result changes the box, here to unchecked
					// with the follow label.
					showToast("取消关注成功");
					cb_focus.setChecked(false);
					cb_focus.setText("关注");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		}
	}
}
