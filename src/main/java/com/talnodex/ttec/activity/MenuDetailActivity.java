/*
 * Shows one recipe in two modes. In normal mode the recipe is fetched from the server by id. In
 * preview mode a draft DishesDetail arrives in the intent extras and can be published from this
 * screen. onCreate runs initData and initViews, then either renders at once with showBack or calls
 * requestDishDetail, whose reply handler parses the JSON into dishesDetail and then calls
 * showBack. Favour, collect, evaluate and publish requests are matched by tag string to @Response
 * methods that run on the UI thread, and a failed favour, collect or evaluate reply puts its
 * control back. Publishing uploads every local image first, swaps the returned server paths into
 * picPathArray and the step list, and submits the recipe JSON only when the outstanding-upload
 * counter reaches zero.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;
import cn.talnodex.fowlbreed.network.withlogin.FileUploadVO;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.UMengSocialShare;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.custom.model.CollectVo;
import com.talnodex.ttec.custom.model.DishDetailVo;
import com.talnodex.ttec.custom.model.EvaluateVo;
import com.talnodex.ttec.custom.model.FavorVo;
import com.talnodex.ttec.custom.model.MenuAddVo;
import com.talnodex.ttec.custom.view.CustomShareBoard;
import com.talnodex.ttec.custom.view.ScrollFixedTopView;
import com.talnodex.ttec.custom.view.SlideShowView;
import com.talnodex.ttec.model.Dishes;
import com.talnodex.ttec.model.DishesDetail;
import com.talnodex.ttec.model.Ingredient;
import com.talnodex.ttec.model.Step;
import com.talnodex.ttec.utils.Bimp;
import com.talnodex.ttec.utils.CommonUtils;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.norrero.imageutil.PhotoCompressUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuDetailActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
		ScrollFixedTopView.OnScrollChangedListener {
	/**
	 * Summary used only in normal mode for the id and the header shown before the detail loads. It
	 * stays null in preview mode.
	 */
	private Dishes dishes;
	/**
	 * Taken from the extras in preview mode, otherwise assigned by getDishDetail. Most click and
	 * request handlers dereference it, so they assume a detail has already loaded.
	 */
	private DishesDetail dishesDetail; // 菜谱详情
	private ScrollFixedTopView svDetails;
	private RelativeLayout rlPersonInfo, rlDishesDesc, commonTop;
	private SlideShowView ssvPictures;
	private ImageLoader loader;
	private DisplayImageOptions options, headOptions;
	private TextView tvModify, tvTitle, tvList, tvUsername, tvDishesDesc,
			tvCommentNum, tvGoodCommNum, tvTips, tvMajor;
	private ImageButton ibBack, ibShare;
	private ImageView ivHead, ivLevel, ivSsvBg;
	private CheckBox cbFavor, cbCollect;
	private LinearLayout llBtn, llMajor, llMinor, llStep, llInitHeight,
			llComment;
	private Button btnFP, btnDIY;
	private RadioGroup rgEvaluate;
	private RadioButton rb1, rb2, rb3;
	/**
	 * Set by the rating listener only when the top rating is chosen. evaluate reads it to decide
	 * whether the praise count also goes up.
	 */
	private boolean isGood;
	private UMSocialService mController;
	/**
	 * Finished-photo names. In preview mode initData replaces this three-slot default with the
	 * split picture string. Upload replies overwrite entries with server paths, and createJson
	 * joins the non-empty entries.
	 */
	private String[] picPathArray = new String[3];
	/**
	 * Read from the extras in preview mode and forwarded unchanged in the publish JSON.
	 */
	private boolean isSync;
	/**
	 * Created once in onWindowFocusChanged and then mutated by onScrollChanged to move fixedView,
	 * so scrolling relies on it having been created.
	 */
	private RelativeLayout.LayoutParams lp = null;
	/**
	 * Number of image uploads still awaiting a successful reply. Publishing submits when it counts
	 * down to zero.
	 */
	private int imageCount = 0; // 上传的图片数量
	private View fixedTopView, fixedView;
	/**
	 * commTopH is the top bar height. top is the y position where fixedView rests when the page is
	 * unscrolled: slideshow plus llInitHeight plus the bar.
	 */
	int commTopH, top;
	/**
	 * First finished picture, chosen by addFinishImage and loaded by postShare before the share
	 * board opens.
	 */
	private String shareImageUrl;
	/**
	 * Static, so the measured flag outlives a single instance until onDestroy clears it.
	 */
	public static boolean mIsInitFactor = false;
	/**
	 * Last scroll offset handled, so repeated callbacks with the same t do no layout work.
	 */
	private int mScrollerOldNewTop;
	/**
	 * Set before another screen is launched, so that onResume recomputes tvList visibility once on
	 * return.
	 */
	private boolean isJudgeSelf; // 记录是否进入其它界面
	/**
	 * Static and shared with other screens. onCreate resets it before the extras set it; a
	 * successful publish and onDestroy clear it.
	 */
	public static boolean isPreview = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_detail);
		// Cleared first because a value left over from an earlier instance would otherwise steer
		// initData and initViews.
		isPreview = false;

		// Order matters: initViews reads dishes or dishesDetail and the loader and options that
		// initData creates.
		initData();
		initViews();
		if (isPreview) {
			showBack(dishesDetail);
		} else {
			requestDishDetail(dishes.getId());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPreview) {
			tvList.setVisibility(View.VISIBLE);
		} else {
			tvList.setVisibility(View.GONE);
		}
		// After returning from a launched screen, the modify or publish action is shown only in
		// preview mode or when the signed-in user wrote the recipe.
		if (isJudgeSelf) {
			isJudgeSelf = false;
			if (isPreview
					|| (dishesDetail != null && ConfigInfo.getInstance().getUserId() == dishesDetail
							.getUserId())) {
				tvList.setVisibility(View.VISIBLE);
			} else {
				tvList.setVisibility(View.GONE);
			}
		}
		// MenuAddActivity, or menuAdd here, sets this after a successful edit, so the detail is
		// fetched again. getDishDetail clears it afterwards.
		if (MenuAddActivity.isUpdateSuccess) {
			requestDishDetail(dishes.getId());
		}
	}

	/**
	 * 查询菜谱详情
	 */
	private void requestDishDetail(long id) {
		// The wait dialog is dismissed on every path of getDishDetail, directly or after the
		// delayed post.
		createDialog(getString(R.string.waiting));
		DishDetailVo vo = new DishDetailVo(ConfigInfo.getInstance().getUserId(), id,
				"http://m.recipes.example/foodtime/menu/getDishDetail");
		// The tag string routes the reply to the @Response method that carries the same value.
		vo.request(getApplication(), "getDishDetail", this);
	}

	/**
	 * Reply to requestDishDetail. It rebuilds dishesDetail from the "cookbook" object under "data"
	 * and renders it; a null reply means the request failed.
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getDishDetail")
	public void getDishDetail(JSONObject json) {
		// Checked before the reply itself, so an offline failure shows the network toast instead
		// of passing silently.
		if (!isNetWorkAvailable()) {
			dismissDialog();
			showToast(getString(R.string.check_net));
		} else if (json == null) {
			dismissDialog();
			// Cleared here too, so a failed reload does not repeat on every onResume.
			MenuAddActivity.isUpdateSuccess = false;
		} else {
			try {
				String result = json.getString("result");
				// "1" is the error result. Its desc is always shown, but only one exact desc text
				// closes the screen; any other error leaves the current content in place.
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
					if (TextUtils.equals(desc, "该菜品不存在！")) {
						dismissDialog();
						finish(); // 菜品不存在时关闭界面
					}
				} else if ("0".equals(result)) {
					// "0" is success. Every field is read with a getX call that throws
					// JSONException when the key is missing, which aborts the parse before
					// showBack while the dialog is still dismissed below.
					JSONObject data = json.getJSONObject("data");
					JSONObject j = data.getJSONObject("cookbook");
					dishesDetail = new DishesDetail();
					dishesDetail.setId(j.getLong("id"));
					dishesDetail.setCateType(j.getInt("category"));
					dishesDetail.setTitle(j.getString("title"));
					dishesDetail.setPicture(j.getString("picture"));
					dishesDetail.setUserId(j.getLong("userId"));
					dishesDetail.setUserName(j.getString("userName"));
					dishesDetail.setUserIcon(j.getString("userPhoto"));
					dishesDetail.setGroupMaster(j.getInt("groupMaster"));
					dishesDetail.setUserLevel(j.getInt("userLevel"));
					dishesDetail.setDescribe(j.getString("description"));
					dishesDetail.setFavour(j.getInt("favour"));
					dishesDetail.setCollect(j.getInt("collect"));
					dishesDetail.setEvaluate(j.getInt("evaluate"));
					dishesDetail.setCommentNum(j.getInt("totalCount"));
					dishesDetail.setPraiseNum(j.getInt("deliciousCount"));
					dishesDetail.setTips(j.getString("tips"));
					dishesDetail.setCkTag(j.getString("ckTag"));
					// material fills the major list, seasonings the minor list and method the
					// steps, each kept in array order.
					List<Ingredient> materialList = new ArrayList<Ingredient>();
					JSONArray materialArray = j.getJSONArray("material");
					for (int i = 0; i < materialArray.length(); i++) {
						JSONObject materialItem = materialArray.getJSONObject(i);
						Ingredient ingr = new Ingredient();
						ingr.setName(materialItem.getString("name"));
						ingr.setStandard(materialItem.getString("standard"));
						materialList.add(ingr);
					}
					dishesDetail.setMajorIngrList(materialList);
					List<Ingredient> seasoningsList = new ArrayList<Ingredient>();
					JSONArray seasoningsArray = j.getJSONArray("seasonings");
					for (int i = 0; i < seasoningsArray.length(); i++) {
						JSONObject seasoningsItem = seasoningsArray
								.getJSONObject(i);
						Ingredient ingr = new Ingredient();
						ingr.setName(seasoningsItem.getString("name"));
						ingr.setStandard(seasoningsItem.getString("standard"));
						seasoningsList.add(ingr);
					}
					dishesDetail.setMinorIngrList(seasoningsList);
					List<Step> methodList = new ArrayList<Step>();
					JSONArray methodArray = j.getJSONArray("method");
					for (int i = 0; i < methodArray.length(); i++) {
						JSONObject methodItem = methodArray.getJSONObject(i);
						Step step = new Step();
						// The ordinal is stored, but addStepView numbers steps by list position
						// and ignores it.
						step.setOrdinal(methodItem.getInt("ordinal"));
						step.setPicPath(methodItem.getString("picPath"));
						step.setDescribe(methodItem.getString("describe"));
						methodList.add(step);
					}
					dishesDetail.setMethodList(methodList);

					showBack(dishesDetail);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Posted on fixedView with a 500 ms delay. It runs after success, an error result or a
			// parse exception alike.
			fixedView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dismissDialog();
				}
			}, 500);
			// Cleared after showBack has already read it, so showBack can still tell that this
			// render is a reload after an edit.
			MenuAddActivity.isUpdateSuccess = false;
		}
	}

	/**
	 * 回显菜谱详细信息
	 */
	private void showBack(DishesDetail detail) {
		// The modify or publish action appears only for a signed-in user (non-zero id) who is
		// previewing or is the author. Collecting is disabled for such a user's own recipe.
		if (ConfigInfo.getInstance().getUserId() != 0 && 
				(isPreview || ConfigInfo.getInstance().getUserId() == detail.getUserId())) {
			tvList.setVisibility(View.VISIBLE);
			cbCollect.setEnabled(false);
		} else {
			tvList.setVisibility(View.GONE);
			cbCollect.setEnabled(true);
		}
		
		// picture must be non-null, because addFinishImage splits it on commas.
		addFinishImage(detail.getPicture()); // 添加成品图片
		tvTitle.setText(detail.getTitle()); // 添加标题
		// In preview mode the draft belongs to the current user, so the head image comes from the
		// stored user photo instead of the detail.
		if (isPreview) {
			loader.displayImage(
					UrlHelper.getImageUrl(ConfigInfo.getInstance()
							.getUserPhoto()), ivHead, headOptions);
		} else {
			loader.displayImage(UrlHelper.getImageUrl(detail.getUserIcon()), ivHead, headOptions);
		}
		if (detail.getUserName() != null
				&& !"".equals(detail.getUserName().trim())) {
			tvUsername.setText(detail.getUserName());
		} // 添加用户名
		if (detail.getGroupMaster() == 0) {
			ivLevel.setVisibility(View.GONE);
		} else {
			ivLevel.setVisibility(View.VISIBLE);
		} // groupMaster为0时隐藏等级图标，否则显示
		tvDishesDesc.setText(detail.getDescribe()); // 添加菜品描述
		tvCommentNum.setText(String.valueOf(detail.getCommentNum())); // 添加评价总数
		tvGoodCommNum.setText(String.valueOf(detail.getPraiseNum())); // 添加点赞总数
		tvTips.setText(detail.getTips());
		// showBackCheckBox flips the box without firing the listener, so an unchecked box becomes
		// checked. On a reload after an edit the flip is skipped, because flipping an already
		// checked box would uncheck it.
		if (detail.getFavour() == 1 && !MenuAddActivity.isUpdateSuccess) {
			showBackCheckBox(cbFavor);
		} // 是否点赞：1已点赞，添加标识，0未点赞
		if (detail.getCollect() == 1 && !MenuAddActivity.isUpdateSuccess) {
			showBackCheckBox(cbCollect);
		} // 是否收藏：1已收藏，添加标识，0未收藏
		// A non-zero value means the user has already rated. Each control is disabled, and the
		// listener is detached before setChecked so restoring the choice does not send a new
		// evaluation.
		if (detail.getEvaluate() != 0) {
			rgEvaluate.setEnabled(false);
			rb1.setEnabled(false);
			rb2.setEnabled(false);
			rb3.setEnabled(false);
			// The listener is not re-attached here, so the group stays inert for this screen.
			rgEvaluate.setOnCheckedChangeListener(null);
			switch (detail.getEvaluate()) {
			case 1:
				rb1.setChecked(true);
				break;
			case 2:
				rb2.setChecked(true);
				break;
			case 3:
				rb3.setChecked(true);
				break;
			}
		} // 1不好评，2中评，3好评
		// All three lists must be non-null. Each add method clears its container first, so a
		// reload replaces rows instead of appending them.
		addIngredientView(detail.getMajorIngrList(), llMajor); // 添加主食材
		addIngredientView(detail.getMinorIngrList(), llMinor); // 添加辅食材
		addStepView(detail.getMethodList()); // 添加步骤
	}

	/**
	 * 添加成品图
	 */
	private void addFinishImage(String picture) {
		// Two passes: the first counts usable names to size the array exactly, the second fills
		// it. Empty entries and the literal "null" are skipped. For "a.jpg,,null,b.jpg" count is
		// 2, and each of a.jpg and b.jpg resolves to its file under PIC_PATH if it exists there,
		// otherwise to the server image path.
		String[] picPaths = picture.split(",");
		int count = 0;
		for (int i = 0; i < picPaths.length; i++) {
			if (picPaths[i] != null && !"null".equals(picPaths[i]) && !"".equals(picPaths[i])) {
				++count;
			}
		}
		String[] pictures = new String[count];
		int j = 0;
		for (int i = 0; i < picPaths.length; i++) {
			if (picPaths[i] != null && !"null".equals(picPaths[i]) && !"".equals(picPaths[i])) {
				File file = new File(MenuAddActivity.PIC_PATH + picPaths[i]);
				if (file.exists()) {
					pictures[j++] = MenuAddActivity.PIC_PATH + picPaths[i];
				} else {
					pictures[j++] = "http://m.recipes.example:80/image/" + picPaths[i];
				}
			}
		}
		// With at least one picture, the first one becomes the share image and the placeholder
		// background is hidden. With none, the slideshow gets an empty array and shareImageUrl
		// keeps its earlier value.
		if (count > 0) {
			shareImageUrl = pictures[0];
			ivSsvBg.setVisibility(View.GONE);
		}
		ssvPictures.setImageUrls(pictures);
		ssvPictures.init();
	}

	/**
	 * 添加主辅食材布局
	 * 
	 * @param ingrList
	 *            数据源
	 * @param llIngr
	 *            添加到的布局
	 */
	private void addIngredientView(List<Ingredient> ingrList, LinearLayout llIngr) {
		// Each ingredient inflates one row showing its name and standard, in list order.
		llIngr.removeAllViews();
		int count = ingrList.size();
		for (int i = 0; i < count; i++) {
			Ingredient ingr = ingrList.get(i);
			View view = inflater.inflate(R.layout.layout_detail_ingr_item, null);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			TextView tvStandard = (TextView) view.findViewById(R.id.tvStandard);
			tvName.setText(ingr.getName());
			tvStandard.setText(ingr.getStandard());
			llIngr.addView(view);
		}
	}

	/**
	 * 添加步骤布局
	 * 
	 * @param stepList
	 *            数据源
	 */
	private void addStepView(List<Step> stepList) {
		llStep.removeAllViews();
		int count = stepList.size();
		// Descriptions and picture names for all steps are copied up front into final arrays,
		// which every click listener captures, so StepActivity receives the whole list plus the
		// tapped index.
		final String[] arrayDesc = new String[count];
		for (int i = 0; i < count; i++) {
			arrayDesc[i] = stepList.get(i).getDescribe();
		}
		final String[] arrayPic = new String[count];
		for (int i = 0; i < count; i++) {
			arrayPic[i] = stepList.get(i).getPicPath();
		}
		for (int i = 0; i < count; i++) {
			Step step = stepList.get(i);
			final int poi = i;

			View view = inflater.inflate(R.layout.layout_detail_step_item, null);
			TextView tvOrderId = (TextView) view.findViewById(R.id.tvOrderId);
			ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
			TextView tvStepDesc = (TextView) view
					.findViewById(R.id.tvStepDesc);

			// Step numbers come from the position, so the first step shows 1 whatever ordinal the
			// server sent.
			tvOrderId
					.setText(String.valueOf(i + 1));
			
			// 显示图片到imageview上
			if (isPreview) {
				// In preview mode a step picture that exists under PIC_PATH is decoded into memory
				// bounded by 160 dp on each side; at density 2.0 that is 320 by 320 px. Otherwise
				// the server copy is loaded. An IOException from decoding leaves the view without
				// a picture.
				try {
					Bitmap bm;
					if (new File(MenuAddActivity.PIC_PATH
							+ stepList.get(i)
									.getPicPath()).exists()) {
						Uri uri = Uri
								.fromFile(new File(
										MenuAddActivity.PIC_PATH
												+ stepList.get(i)
														.getPicPath()));
						int mWidth = ((int) (160 * 
								getResources().getDisplayMetrics().density)); 
						int mHeight = ((int) (160 * 
								getResources().getDisplayMetrics().density));
						bm = PhotoCompressUtil.getBitmapToMemory(this, uri, 
								getContentResolver(), mWidth, mHeight);
						ivImage.setImageBitmap(bm);
					} else {
						loader.displayImage("http://m.recipes.example:80/image/"
								+ stepList.get(i).getPicPath(), ivImage, options);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				loader.displayImage("http://m.recipes.example:80/image/" + step.getPicPath(),
						ivImage, options);
			}
			
			ivImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the trip to StepActivity so onResume re-checks tvList on return.
					isJudgeSelf = true;
					Intent it = new Intent(MenuDetailActivity.this,
							StepActivity.class);
					it.putExtra("isDetail", true);
					it.putExtra("currIndex", poi);
					it.putExtra("arrayDesc", arrayDesc);
					it.putExtra("arrayPic", arrayPic);
					startActivity(it);
				}

			});
			if (step.getDescribe() != null)
				tvStepDesc.setText(step.getDescribe());
			llStep.addView(view);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		initOptions();
		UMengSocialShare.getInstance();
		mController = UMengSocialShare.mController;

		// Requires intent extras. Preview mode reads isPreview, dishesDetail and isSync; normal
		// mode reads dishesId, or the serialized dishes when dishesId is 0.
		Bundle bd = getIntent().getExtras();
		isPreview = bd.getBoolean("isPreview");
		long dishesId = bd.getLong("dishesId");
		if (isPreview) {
			dishesDetail = (DishesDetail) bd.getSerializable("dishesDetail");
			// Replaces the default three slots with however many comma-separated names the draft
			// holds.
			picPathArray = dishesDetail.getPicture().split(",");
			isSync = bd.getBoolean("isSync");
		} else {
			// A zero id means the caller passed a full Dishes summary. Otherwise only the id is
			// known, and the header fields read in initViews stay null until the detail loads.
			if (dishesId == 0) {
				dishes = (Dishes) bd.getSerializable("dishes");
			} else {
				dishes = new Dishes();
				dishes.setId(dishesId);
			}
		}
	}

	private void initOptions() {
		loader = ImageLoader.getInstance();
		// Dish images and head images each use their own placeholder while loading, for an empty
		// URI and on failure. Both cache in memory and on disk, and RGB_565 uses two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.default_dishes)
				.showImageForEmptyUri(R.mipmap.default_dishes)
				.showImageOnFail(R.mipmap.default_dishes).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		headOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.default_head)
				.showImageForEmptyUri(R.mipmap.default_head)
				.showImageOnFail(R.mipmap.default_head).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Heights are zero before layout, so measuring waits for window focus. It happens once, and
		// again in an instance without layout params when another one already set the flag.
		if (!mIsInitFactor || lp == null) {
			// Reached when the flag is unset, or when this instance has no layout params yet.
			commTopH = commonTop.getHeight();
			// For example, a 600 px slideshow, a 200 px llInitHeight and a 100 px bar put
			// fixedView at 900 px.
			top = ssvPictures.getHeight() + llInitHeight.getHeight() + commTopH;
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = top;
				fixedView.setLayoutParams(lp);
			}
			LinearLayout.LayoutParams lpMargin = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// tvMajor is pushed down by fixedView's measured height plus 80 px, so the ingredient
			// heading starts below it.
			lpMargin.topMargin = fixedView.getHeight() + 80;
			tvMajor.setLayoutParams(lpMargin);
			// fixedView becomes visible only after it has been positioned.
			fixedView.setVisibility(View.VISIBLE);
			mIsInitFactor = true;
		}
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Keeps fixedView following the content until it reaches the bar, then pins it there. With
		// top 900 and bar 100: at t 300 the margin is 600, and at any t above 800 it stays at 100.
		if (mScrollerOldNewTop != t) {
			mScrollerOldNewTop = t;
			if (t > top - commTopH) {
				lp.topMargin = commTopH;
				fixedView.setLayoutParams(lp);
			} else if (t <= top - commTopH) {
				lp.topMargin = top - t >= commTopH ? top - t : commTopH;
				fixedView.setLayoutParams(lp);
			} else if (t == 0) {
				lp.topMargin = top;
				fixedView.setLayoutParams(lp);
			}
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		tvModify = (TextView) findViewById(R.id.tvModify);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvList = (TextView) findViewById(R.id.tvList);
		svDetails = (ScrollFixedTopView) findViewById(R.id.svDetails);
		svDetails.setOnScrollChangedListener(this);
		fixedView = findViewById(R.id.fixedView);
		ssvPictures = (SlideShowView) findViewById(R.id.ssvPictures);
		ssvPictures
				.setOptions(new DisplayImageOptions.Builder()
						.showStubImage(R.mipmap.default_head_big)
						.showImageForEmptyUri(R.mipmap.default_head_big)
						.showImageOnLoading(R.mipmap.default_head_big)
						.showImageOnFail(R.mipmap.default_head_big)
						.cacheInMemory().cacheOnDisc()
						.bitmapConfig(Bitmap.Config.RGB_565).build());
		rlPersonInfo = (RelativeLayout) findViewById(R.id.rlPersonInfo);
		rlDishesDesc = (RelativeLayout) findViewById(R.id.rlDishesDesc);
		commonTop = (RelativeLayout) findViewById(R.id.commonTop);
		llInitHeight = (LinearLayout) findViewById(R.id.llInitHeight);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		tvDishesDesc = (TextView) findViewById(R.id.tvDishesDesc);
		tvCommentNum = (TextView) findViewById(R.id.tvCommentNum);
		tvGoodCommNum = (TextView) findViewById(R.id.tvGoodCommNum);
		tvTips = (TextView) findViewById(R.id.tvTips);
		tvMajor = (TextView) findViewById(R.id.tvMajor);
		ibShare = (ImageButton) findViewById(R.id.ibShare);
		ivHead = (ImageView) findViewById(R.id.ivHead);
		ivHead.setOnClickListener(this);
		ivLevel = (ImageView) findViewById(R.id.ivLevel);
		ivSsvBg = (ImageView) findViewById(R.id.ivSsvBg);
		cbFavor = (CheckBox) findViewById(R.id.cbFavor);
		// The favour box is hidden, although its listener and restore logic stay wired.
		cbFavor.setVisibility(View.INVISIBLE);
		cbCollect = (CheckBox) findViewById(R.id.cbCollect);
		llBtn = (LinearLayout) findViewById(R.id.llBtn);
		llMajor = (LinearLayout) findViewById(R.id.llMajor);
		llMinor = (LinearLayout) findViewById(R.id.llMinor);
		llStep = (LinearLayout) findViewById(R.id.llStep);
		btnFP = (Button) findViewById(R.id.btnFP);
		btnDIY = (Button) findViewById(R.id.btnDIY);
		rgEvaluate = (RadioGroup) findViewById(R.id.rgEvaluate);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);

		ibBack.setOnClickListener(this);
		tvList.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		cbFavor.setOnCheckedChangeListener(this);
		cbCollect.setOnCheckedChangeListener(this);
		ibShare.setOnClickListener(this);
		btnFP.setOnClickListener(this);
		btnDIY.setOnClickListener(this);
		rgEvaluate.setOnCheckedChangeListener(this);
		
		llComment = (LinearLayout) findViewById(R.id.llComment);
		
		// Preview mode disables rating, sharing, favour, collect and the two action buttons.
		// tvList becomes the publish action and tvModify leaves the screen, while the back button
		// is hidden.
		if (isPreview) {
			rgEvaluate.setEnabled(false);
			rb1.setEnabled(false);
			rb2.setEnabled(false);
			rb3.setEnabled(false);
			ibShare.setEnabled(false);
			cbFavor.setEnabled(false);
			cbCollect.setEnabled(false);
			
			tvTitle.setText(dishesDetail.getTitle());
			tvList.setText("发布");
			btnDIY.setEnabled(false);
			btnFP.setEnabled(false);
			tvModify.setVisibility(View.VISIBLE);
			tvModify.setOnClickListener(this);
			ibBack.setVisibility(View.GONE);

			tvUsername.setText(ConfigInfo.getInstance().getUsername());
			if (ConfigInfo.getInstance().isMaster()) {
				ivLevel.setVisibility(View.VISIBLE);
			} else {
				ivLevel.setVisibility(View.GONE);
			}
			ivHead.setEnabled(false);
			loader.displayImage(UrlHelper.getImageUrl(ConfigInfo.getInstance().getUserPhoto()), ivHead, headOptions);
		} else {
			cbFavor.setEnabled(true);
			cbCollect.setEnabled(true);
			ibShare.setEnabled(true);
			rgEvaluate.setEnabled(true);
			rb1.setEnabled(true);
			rb2.setEnabled(true);
			rb3.setEnabled(true);
			
			tvTitle.setText(dishes.getTitle());
			tvList.setText("修改");
			btnDIY.setEnabled(true);
			btnFP.setEnabled(true);
			
			tvUsername.setText(dishes.getUserName());
			if (dishes.getGroupMaster() == 0) {
				ivLevel.setVisibility(View.GONE);
			} else {
				ivLevel.setVisibility(View.VISIBLE);
			}
			ivHead.setEnabled(true);
			// Normal mode fills the header from the summary first; showBack overwrites it once the
			// detail loads.
			loader.displayImage("http://m.recipes.example:80/image/" + dishes.getUserIcon(), ivHead, headOptions);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivHead:
			isJudgeSelf = true;
			// Signed in here means a non-zero user id and a non-empty session id, the same test
			// the other handlers use. Otherwise LoginActivity opens.
			if (ConfigInfo.getInstance().getUserId() != 0 && 
				!"".equals(ConfigInfo.getInstance().getSessionId())) {
				Intent domainIntent = new Intent(this,
						UserDomainActivity.class);
				// The author id comes from dishesDetail, so this needs a loaded detail.
				domainIntent.putExtra("domainId", dishesDetail.getUserId());
				startActivity(domainIntent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ibBack:
			finish();
			break;
		// In preview mode this closes the screen, returning to whatever screen launched it.
		case R.id.tvModify:
			finish();
			break;
		case R.id.tvList:
			// In preview mode this publishes: the dialog opens and uploads start. Otherwise the
			// editor opens with the loaded detail under the "dishes" key.
			if (isPreview) {
				createDialog(getString(R.string.waiting));
				uploadImages();
			} else {
				isJudgeSelf = true;
				Intent intent = new Intent(this, MenuAddActivity.class);
				Bundle bd = new Bundle();
				bd.putSerializable("dishes", dishesDetail);
				intent.putExtras(bd);
				startActivity(intent);
			}
			break;
		case R.id.ibShare:
			isJudgeSelf = true;
			if (ConfigInfo.getInstance().getUserId() != 0 &&
					!"".equals(ConfigInfo.getInstance().getSessionId())) {
				postShare();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btnFP:
			isJudgeSelf = true;
			if (ConfigInfo.getInstance().getUserId() != 0 && 
					!"".equals(ConfigInfo.getInstance().getSessionId())) {
				Intent fpIntent = new Intent(this, WebActivity.class);
				fpIntent.putExtra("url", UrlHelper.getFPUrl(dishesDetail));
				startActivity(fpIntent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btnDIY:
			isJudgeSelf = true;
			if (ConfigInfo.getInstance().getUserId() != 0 &&
					!"".equals(ConfigInfo.getInstance().getSessionId())) {
				Intent diyIntent = new Intent(this, WebActivity.class);
				diyIntent.putExtra("url", UrlHelper.getDIYUrl(dishesDetail));
				startActivity(diyIntent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	
	private String getDishName() {
		return null;
	}

	private void postShare() {
		// The share image is loaded first. On success it is shared by URL, on failure the launcher
		// icon is used, and after a cancel nothing is shown.
		loader.loadImage(shareImageUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {
			}

			@Override
			public void onLoadingFailed(String s, View view,
					FailReason failReason) {
				loadError();
			}

			private void loadError() {
				UMImage umImage = new UMImage(MenuDetailActivity.this,
						R.mipmap.ic_launcher);
				dd(umImage);
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				UMImage umImage = new UMImage(MenuDetailActivity.this, shareImageUrl);
				dd(umImage);
			}

			private void dd(UMImage umImage) {
				// The same link, title and image are set on the content for each share platform
				// and registered with mController. The board then opens at the bottom with type 1
				// and the recipe id.
				String targetUrl = "http://m.recipes.example/foodtime/jsp/cookbook/detail.jsp?id="
						+ dishesDetail.getId();
				String shareContent = dishesDetail.getTitle() + "："
						+ dishesDetail.getDescribe();
				String title = "来自厨友圈的菜谱";
				/** 新浪微薄分享 **/
				SinaShareContent sinaShareContent = new SinaShareContent();
				sinaShareContent.setTitle(title);
				sinaShareContent.setShareContent(title + ":"
						+ dishesDetail.getTitle() + targetUrl + " @厨友圈");
				sinaShareContent.setShareImage(umImage);
				mController.setShareMedia(sinaShareContent);

				WeiXinShareContent weixinContent = new WeiXinShareContent();
				weixinContent.setShareContent(shareContent);
				weixinContent.setTitle(title);
				weixinContent.setTargetUrl(targetUrl);
				weixinContent.setShareImage(umImage);
				mController.setShareMedia(weixinContent);

				CircleShareContent circleMedia = new CircleShareContent();
				circleMedia.setTitle(title + "：" + dishesDetail.getTitle());
				circleMedia.setShareContent(shareContent);
				circleMedia.setShareMedia(umImage);
				circleMedia.setTargetUrl(targetUrl);
				mController.setShareMedia(circleMedia);

				QZoneShareContent qzone = new QZoneShareContent();
				qzone.setShareContent(shareContent);
				qzone.setTitle(title);
				qzone.setTargetUrl(targetUrl);
				qzone.setShareMedia(umImage);
				mController.setShareMedia(qzone);

				CustomShareBoard shareBoard = new CustomShareBoard(
						MenuDetailActivity.this, mController, (short)1, dishesDetail.getId());
				shareBoard
						.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbFavor:
			// The new checked state picks add or delete. Without sign-in, the toggle is undone
			// silently and login opens.
			if (ConfigInfo.getInstance().getUserId() != 0 && 
					!"".equals(ConfigInfo.getInstance().getSessionId())) {
				if (isChecked) {
					requestFavor("http://m.recipes.example/foodtime/favour/addFavour");
				} else {
					requestFavor("http://m.recipes.example/foodtime/favour/delFavour");
				}
			} else {
				isJudgeSelf = true;
				showBackCheckBox(cbFavor);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.cbCollect:
			if (ConfigInfo.getInstance().getUserId() != 0 && 
					!"".equals(ConfigInfo.getInstance().getSessionId())) {
				if (isChecked) {
					requestCollect("http://m.recipes.example/foodtime/collect/addCollect");
				} else {
					requestCollect("http://m.recipes.example/foodtime/collect/delCollect");
				}
			} else {
				isJudgeSelf = true;
				showBackCheckBox(cbCollect);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 点赞和取消赞
	 */
	private void requestFavor(String url) {
		createDialog(getString(R.string.waiting));
		// Sends type 1, the user id and the recipe id to the given add or delete endpoint; the
		// reply comes back through favor.
		FavorVo vo = new FavorVo((short) 1,
				ConfigInfo.getInstance().getUserId(), dishesDetail.getId(), url);
		vo.request(getApplication(), "favor", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "favor")
	public void favor(JSONObject json) {
		if (json == null) {
			dismissDialog();
			// On a null reply or an error result the box is flipped back so it matches the server.
			// On success nothing changes, since the box already shows the new state.
			showBackCheckBox(cbFavor);
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
					showBackCheckBox(cbFavor);
					CommonUtils.reLogin(json, this);
				} else if ("0".equals(result)) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dismissal is delayed 500 ms, as in getDishDetail.
			fixedView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dismissDialog();
				}
			}, 500);
		}
	}

	/**
	 * 收藏和取消收藏
	 */
	private void requestCollect(String url) {
		createDialog(getString(R.string.waiting));
		CollectVo vo = new CollectVo((short) 1,
				ConfigInfo.getInstance().getUserId(), dishesDetail.getId(), url);
		vo.request(getApplication(), "collect", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "collect")
	public void collect(JSONObject json) {
		if (json == null) {
			dismissDialog();
			showBackCheckBox(cbCollect);
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
					showBackCheckBox(cbCollect);
					CommonUtils.reLogin(json, this);
				} else if ("0".equals(result)) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			fixedView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dismissDialog();
					// The toast is chosen from the box state after any flip-back above, once the
					// delay has passed.
					if (cbCollect.isChecked()) {
						showToast("已收藏");
					} else {
						showToast("取消收藏");
					}
				}
			}, 500);
		}
	}
	
	/**
	 * 在不触发监听的情况下反转checkbox的勾选状态
	 */
	private void showBackCheckBox(CheckBox cb) {
		// The listener is detached while toggling so the change sends no request, then re-attached
		// so later user taps still do.
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(!cb.isChecked());
		cb.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// isGood is reset on every change, and rb3 alone sets it. An id matching no button, such
		// as clearCheck's -1, sends nothing.
		if (ConfigInfo.getInstance().getUserId() != 0 && 
				!"".equals(ConfigInfo.getInstance().getSessionId())) {
			isGood = false;
			switch (checkedId) {
			case R.id.rb3:
				isGood = true;
				requestEvaluate(3);
				break;
	
			case R.id.rb2:
				requestEvaluate(2);
				break;
	
			case R.id.rb1:
				requestEvaluate(1);
				break;
			}
		} else {
			// Without sign-in, the selection is cleared with the listener detached, then login
			// opens.
			clearRadioGroup();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 菜评论
	 */
	private void requestEvaluate(int level) {
		createDialog(getString(R.string.waiting));
		EvaluateVo vo = new EvaluateVo((short)1, ConfigInfo.getInstance().getUserId(),
				dishesDetail.getId(), level, "http://m.recipes.example/foodtime/evaluate/addEvaluate");
		vo.request(getApplication(), "evaluate", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "evaluate")
	public void evaluate(JSONObject json) {
		// Unlike favour and collect, the dialog closes at once.
		dismissDialog();
		if (json == null) {
			clearRadioGroup();
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
					clearRadioGroup();
					CommonUtils.reLogin(json, this);
				} else if ("0".equals(result)) {
					// 评论成功
					if (isGood)
						tvGoodCommNum.setText(String.valueOf(Integer
								.valueOf(tvGoodCommNum.getText().toString()) + 1));
					// Both counters are incremented from their displayed text instead of being
					// reloaded from the server.
					tvCommentNum.setText(String.valueOf(Integer
							.valueOf(tvCommentNum.getText().toString()) + 1));
					// Disabling the group allows one evaluation per visit.
					rgEvaluate.setEnabled(false);
					rb1.setEnabled(false);
					rb2.setEnabled(false);
					rb3.setEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void clearRadioGroup() {
		rgEvaluate.setOnCheckedChangeListener(null);
		rgEvaluate.clearCheck();
		rgEvaluate.setOnCheckedChangeListener(this);
	}

	/**
	 * 上传成品图或步骤图
	 */
	private void uploadImages() { 
		// Gathers every finished picture, then every step picture, whose path resolves to an
		// existing file under PIC_PATH. Each file's name is kept as its key and counted in
		// imageCount.
		imageCount = 0;
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<File> files = new ArrayList<File>();
		for (int i = 0; i < picPathArray.length; i++) {
			File file = new File(MenuAddActivity.PIC_PATH + picPathArray[i]);
			if (file.exists()) {
				keys.add(picPathArray[i]);
				files.add(file);
				++imageCount;
			}
		}
		for (int i = 0; i < dishesDetail.getMethodList().size(); i++) {
			Step step = dishesDetail.getMethodList().get(i);
			File file = new File(MenuAddActivity.PIC_PATH + step.getPicPath());
			if (file.exists()) {
				keys.add(step.getPicPath());
				files.add(file);
				++imageCount;
			}
		}
		// With nothing to upload, the recipe is submitted at once. MenuAddActivity.isEdit picks
		// the edit or add endpoint.
		if (keys.size() == 0) {
			try {
				JSONObject jsonObject = new JSONObject();
				createJson(jsonObject);
				MenuAddVo vo = new MenuAddVo(jsonObject, MenuAddActivity.isEdit ? 
						"http://m.recipes.example/foodtime/menu/editMenu"
						: "http://m.recipes.example/foodtime/menu/addMenu");
				vo.request(getApplication(), "menuAdd", this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// One request per file is sent in a single burst under the same tag, so replies can
			// arrive in any order and are matched back by file name.
			for (int i = 0; i < keys.size(); i++) {
				FileUploadVO f = new FileUploadVO("foodtime");
				
				// Each file is compressed by PhotoCompressUtil with the arguments shown before
				// upload.
				byte[] bitmapUploadBytes = PhotoCompressUtil.getBitmapUploadBytes(this, 
						Uri.fromFile(files.get(i)), 
						getContentResolver(), 800, 90);
				
				f.setFile("file", bitmapUploadBytes, files.get(i).getName());
				f.setUrl("http://m.recipes.example:80/fileService-1.0/upload.do");
				f.request(getApplication(), "uploadImages", this);
			}
		}
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "uploadImages")
	public void uploadImages(JSONObject json) {
		if (!isNetWorkAvailable()) {
			dismissDialog();
			showToast(getString(R.string.check_net));
		} else if (json == null) {
			dismissDialog();
			showToast("图片未上传完成，请重新发布");
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					// The first error result shows its desc and closes the dialog. Zeroing the
					// counter means later replies count below zero and never reach the submit
					// step.
					if (imageCount > 0) {
						dismissDialog();
						String desc = json.getString("desc");
						showToast(desc);
					}
					imageCount = 0;
				} else if ("0".equals(result)) {
					// The last path segment decides the target. For a local name finish_1.jpg, its
					// stem finish_1 must appear inside that segment, and the first slot that
					// matches takes the full returned path. Names with no dot never match.
					String path = json.getString("path");
					String name = path.substring(path.lastIndexOf("/") + 1);
					name.split("_");
					if (name.startsWith("finish_")) {
						for (int i = 0; i < picPathArray.length; i++) {
							if (picPathArray[i].indexOf(".") >= 0 && name.contains(picPathArray[i].substring(0,
									picPathArray[i].indexOf(".")))) {
								picPathArray[i] = path;
								break;
							}
						}
					} else if (name.startsWith("step_")) {
						for (int i = 0; i < dishesDetail.getMethodList().size(); i++) {
							if (dishesDetail.getMethodList().get(i).getPicPath().indexOf(".") >= 0
									&& name.contains(dishesDetail.getMethodList()
									.get(i).getPicPath().substring(0,
											dishesDetail.getMethodList().get(i).getPicPath().indexOf(".")))) {
								dishesDetail.getMethodList().get(i).setPicPath(path);
								break;
							}
						}
					}
					// The reply that brings the counter to zero triggers submission, using the
					// paths rewritten so far.
					if (--imageCount == 0) {
						JSONObject jsonObject = new JSONObject();
						createJson(jsonObject);
						MenuAddVo vo = new MenuAddVo(jsonObject,
								MenuAddActivity.isEdit ? 
										"http://m.recipes.example/foodtime/menu/editMenu"
										: "http://m.recipes.example/foodtime/menu/addMenu");
						vo.request(getApplication(), "menuAdd", this);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 生成发布菜谱json数据
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void createJson(JSONObject jsonObject) throws JSONException {
		// The id is added only when editing, so the server can tell an update from a new recipe.
		jsonObject.put("userId", ConfigInfo.getInstance().getUserId());
		if (MenuAddActivity.isEdit) {
			jsonObject.put("id", dishesDetail.getId());
		}
		jsonObject.put("title", dishesDetail.getTitle());
		jsonObject.put("category", dishesDetail.getCateType());
		jsonObject.put("description", dishesDetail.getDescribe());
		// Non-empty names are joined with commas and the trailing comma is removed, so ["p1", "",
		// "p2"] becomes "p1,p2".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < picPathArray.length; i++) {
			if (picPathArray[i] != null && !"".equals(picPathArray[i])) {
				sb.append(picPathArray[i]).append(",");
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		jsonObject.put("picture", sb.toString());
		JSONArray majorArray = new JSONArray();
		for (int i = 0; i < dishesDetail.getMajorIngrList().size(); i++) {
			Ingredient ingr = dishesDetail.getMajorIngrList().get(i);
			JSONObject majorIngr = new JSONObject();
			majorIngr.put("name", ingr.getName());
			majorIngr.put("standard", ingr.getStandard());
			majorArray.put(majorIngr);
		}
		jsonObject.put("material", majorArray);
		JSONArray assistArray = new JSONArray();
		for (int i = 0; i < dishesDetail.getMinorIngrList().size(); i++) {
			Ingredient ingr = dishesDetail.getMinorIngrList().get(i);
			JSONObject assistIngr = new JSONObject();
			assistIngr.put("name", ingr.getName());
			assistIngr.put("standard", ingr.getStandard());
			assistArray.put(assistIngr);
		}
		jsonObject.put("seasonings", assistArray);
		JSONArray methodsArray = new JSONArray();
		for (int i = 0; i < dishesDetail.getMethodList().size(); i++) {
			Step step = dishesDetail.getMethodList().get(i);
			JSONObject method = new JSONObject();
			// Ordinals are renumbered from 1 by position, whatever was stored.
			method.put("ordinal", i+1);
			method.put("picPath", step.getPicPath());
			method.put("describe", step.getDescribe());
			methodsArray.put(method);
		}
		jsonObject.put("method", methodsArray);
		jsonObject.put("tips", dishesDetail.getTips());
		jsonObject.put("isSync", isSync);
		// Runs after every field has been put, passing the userId key and value to
		// CommonUtils.jsonSign.
		CommonUtils.jsonSign(jsonObject, "userId", String.valueOf(ConfigInfo.getInstance().getUserId()));
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "menuAdd")
	public void menuAdd(JSONObject json) {
		dismissDialog();
		if (json == null) {
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
					CommonUtils.reLogin(json, this);
				} else if ("0".equals(result)) {
					// Success sets shared flags read by other screens. isUpdateSuccess is set only
					// for an edit, which makes a detail screen that is resumed later fetch again.
					Constants.isReflash = true;
					if (MenuAddActivity.isEdit) {
						MenuAddActivity.isUpdateSuccess = true;
					}
					MenuAddActivity.isSubmitFinish = true;
					MenuAddActivity.isEdit = false;
					showToast("发布成功");
					// The shared bitmap lists used while drafting are emptied once the recipe is
					// published.
					Bimp.tempSelectBitmap.clear();
					Bimp.stepBitmap.clear();
					isPreview = false;
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static state is reset so the next instance measures again and starts in normal mode.
		mIsInitFactor = false;
		isPreview = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the result to the SSO handler registered for this request code, if any, so
		// sign-in started from the share board can complete.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
