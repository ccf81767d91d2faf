/*
 * Lets the user view and change their profile photo, name and mobile number. The name and mobile
 * rows open other screens, and onResume refreshes all three values from ConfigInfo each time this
 * screen comes back. A new photo comes from the camera or the gallery and is cropped square into a
 * timestamp-named file under PIC_PATH. It is then uploaded compressed, and the upload reply
 * supplies a server path that a second request stores as the user photo. The field name carries
 * first the file name and then the server path through these steps, and it is saved across
 * recreation so pending results still find their file.
 */
package com.talnodex.ttec.activity.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;
import cn.talnodex.fowlbreed.network.withlogin.FileUploadVO;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.activity.SetUsernameActivity;
import com.talnodex.ttec.custom.model.person.ChangeHeadPicVo;
import com.talnodex.ttec.custom.view.CircleImageView;
import com.talnodex.ttec.utils.FileUtils;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.norrero.imageutil.PhotoCompressUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 * 
 */
public class EditPersonInfoActivity extends BaseActivity implements
		OnClickListener {

	private ImageButton ibBack;
	private TextView tvTitle;
	private CircleImageView civHead;
	private RelativeLayout rlHead;
	private RelativeLayout rlUsername;
	private RelativeLayout rlMobile;
	private TextView tvUsername;
	private TextView tvMobile;

	private Bitmap headBm; // 头像Bitmap
	private PopupWindow popHeadMenu; // 更换头像菜单
	private View parentView;
	private Button btnCircle;
	private Button btnOrders;
	private Button btnMsg;
	private ImageButton ibAdd;
	private LinearLayout llPop;

	// 照相和选图片
	private static final int TAKE_PHOTO = 6;
	private static final int SELECT_PHOTO = 7;
	private static final int CROP_PHOTO = 8;
	/**
	 * Local file name under PIC_PATH while a photo is taken or cropped, replaced by the server
	 * path once the upload succeeds.
	 */
	private String name;
	/**
	 * The local file name kept after name is overwritten, so changeHeadPic can still show the
	 * cropped file.
	 */
	private String nativeName;
	private File file = null;
	/**
	 * Set in initData from the external cache directory plus "/ftcPic/". It is static, so it holds
	 * whatever value the last instance set.
	 */
	public static String PIC_PATH; // 图片目录

	private ImageLoader loader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept as parentView because the photo menu popup is anchored to it.
		parentView = inflater.inflate(R.layout.activity_edit_person, null);
		setContentView(parentView);
		// initData sets up loader, options and PIC_PATH, which onResume and onRestoreInstanceState
		// read later.
		initData();
		initViews();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so PIC_PATH is already set. The saved file is decoded at 100 dp per
		// side, e.g. 200 × 200 px at density 2.0.
		name = savedInstanceState.getString("name");
		headBm = FileUtils.convertToBitmap(PIC_PATH + name,
				(int) (100 * getResources().getDisplayMetrics().density),
				(int) (100 * getResources().getDisplayMetrics().density));
		civHead.setImageBitmap(headBm);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("name", name);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setOnClickListener(this);
		tvTitle.setText(getString(R.string.title_person_info));
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		civHead = (CircleImageView) findViewById(R.id.civHead);
		civHead.setOnClickListener(this);
		rlHead = (RelativeLayout) findViewById(R.id.rlHead);
		rlUsername = (RelativeLayout) findViewById(R.id.rlUsername);
		rlMobile = (RelativeLayout) findViewById(R.id.rlMobile);
		rlHead.setOnClickListener(this);
		rlUsername.setOnClickListener(this);
		rlMobile.setOnClickListener(this);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		tvMobile = (TextView) findViewById(R.id.tvMobile);

		popHeadMenu = new PopupWindow();
		View view = inflater.inflate(R.layout.layout_pic_menu, null);
		llPop = (LinearLayout) view.findViewById(R.id.llPop);
		popHeadMenu.setWidth(LayoutParams.MATCH_PARENT);
		popHeadMenu.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable together with focusable and outside-touchable lets a touch outside
		// the popup close it.
		popHeadMenu.setBackgroundDrawable(new BitmapDrawable());
		popHeadMenu.setFocusable(true);
		popHeadMenu.setOutsideTouchable(true);
		popHeadMenu.setContentView(view);
		view.findViewById(R.id.btnTakePhoto).setOnClickListener(this);
		view.findViewById(R.id.btnSeletPhoto).setOnClickListener(this);
		view.findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tvUsername.setText(ConfigInfo.getInstance().getUsername());
		tvMobile.setText(ConfigInfo.getInstance().getMobile());
		// Reloads on every resume so changes made on the name or mobile screens show on return.
		// The default head image shows while loading, for an empty URL and on failure.
		loader.displayImage(
				UrlHelper.getImageUrl(ConfigInfo.getInstance().getUserPhoto()),
				civHead, options);
	}

	private void initData() {
		initOptions();
		PIC_PATH = getExternalCacheDir() + "/ftcPic/";
		file = new File(PIC_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private void initOptions() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.default_head)
				.showImageForEmptyUri(R.mipmap.default_head)
				.showImageOnFail(R.mipmap.default_head).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.civHead:
		case R.id.rlHead:
			showHeadMenu();
			break;
		case R.id.btnCancel:
			popHeadMenu.dismiss();
			break;
		case R.id.btnTakePhoto:
			takePhoto();
			popHeadMenu.dismiss();
			llPop.clearAnimation();
			break;
		case R.id.btnSeletPhoto:
			selectPhoto();
			overridePendingTransition(R.anim.anim_pic_menu_in,
					R.anim.anim_pic_menu_off);
			popHeadMenu.dismiss();
			llPop.clearAnimation();
			break;
		case R.id.rlUsername:
			Intent userNameIntent = new Intent(this, SetUsernameActivity.class);
			userNameIntent.putExtra("isEditName", true);
			startActivity(userNameIntent);
			break;
		case R.id.rlMobile:
			Intent newMobile = new Intent(this, NewMobileActivity.class);
			startActivity(newMobile);
			break;
		}
	}

	// 获取系统存储照片
	private void selectPhoto() {
		// Each pick gets a fresh millisecond-timestamp name, which later becomes the crop output
		// file.
		name = String.valueOf(System.currentTimeMillis()) + ".jpg";
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, SELECT_PHOTO);
	}

	// 打开相机拍照
	public void takePhoto() {
		name = String.valueOf(System.currentTimeMillis()) + ".jpg";
		Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera writes its full image straight to PIC_PATH/name, and onActivityResult then
		// looks for that file.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(PIC_PATH, name)));
		startActivityForResult(openCameraIntent, TAKE_PHOTO);
	}

	// 显示头像选择窗体
	private void showHeadMenu() {
		Animation am = AnimationUtils.loadAnimation(this,
				R.anim.anim_pic_menu_in);
		llPop.startAnimation(am);
		popHeadMenu.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_PHOTO:
			// Without a data Intent nothing is cropped.
			if (data != null) {
				Uri uri = data.getData();
				cropPhoto(uri);
			}
			break;
		case TAKE_PHOTO:
			// Whether the camera wrote PIC_PATH/name decides if the shot is cropped and also added
			// to the system gallery.
			File temp = new File(file, name);
			if (temp.exists()) {
				Uri uri = Uri.fromFile(temp);
				cropPhoto(uri);

				try {
					MediaStore.Images.Media.insertImage(
							getContentResolver(), PIC_PATH + name, "menuPhoto",
							null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		case CROP_PHOTO:
			// Only a confirmed crop starts the upload. The waiting dialog stays up until
			// uploadImages or changeHeadPic dismisses it.
			if (resultCode == RESULT_OK) {
				createDialog(getString(R.string.waiting));
				uploadImages();
			}
			break;
		}
	}

	public void cropPhoto(Uri uri) {
		// Crops to a square and writes to PIC_PATH/name, so for camera shots the crop replaces the
		// original file. The result returns under CROP_PHOTO.
		Crop.of(uri, Uri.fromFile(new File(file, name))).asSquare()
				.start(this, CROP_PHOTO);
	}

	private void uploadImages() {
		// A null or empty name, or one that already starts with "foodtime", goes straight to
		// requestChangeHeadPic without an upload. Any other name is read from PIC_PATH, compressed
		// to bytes and sent as the "file" part, and the reply arrives at uploadImages(JSONObject).
		if (name == null || "".equals(name) || name.startsWith("foodtime")) {
			requestChangeHeadPic(name);
		} else {
			File file = new File(PIC_PATH, name);
			FileUploadVO f = new FileUploadVO("foodtime");
			byte[] bytes = PhotoCompressUtil.getBitmapUploadBytes(
					EditPersonInfoActivity.this, Uri.fromFile(file),
					EditPersonInfoActivity.this.getContentResolver(), 200, 90);
			f.setFile("file", bytes, file.getName());
			f.setUrl("http://m.appsite.example:80/fileService-1.0/upload.do");
			f.request(getApplication(), "uploadImages", this);
		}
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "uploadImages")
	public void uploadImages(JSONObject json) {
		if (!isNetWorkAvailable()) {
			dismissDialog();
			showToast(getString(R.string.check_net));
		} else {
			if (json == null) {
				dismissDialog();
			} else {
				try {
					String result = json.getString("result");
					// "1" ends the flow with the server's desc. "0" moves on to the second
					// request; a missing key is logged after closing the dialog.
					if ("1".equals(result)) {
						dismissDialog();
						String desc = json.getString("desc");
						showToast(desc);
					} else if ("0".equals(result)) {
						// Keeps the local file name before name takes the server path, because
						// changeHeadPic needs both.
						nativeName = name;
						name = json.getString("path");
						requestChangeHeadPic(name);
					}
				} catch (JSONException e) {
					dismissDialog();
					e.printStackTrace();
				}
			}
		}
	}

	// 提交修改用户头像请求
	private void requestChangeHeadPic(String path) {
		ChangeHeadPicVo changeHeadPicVo = new ChangeHeadPicVo(ConfigInfo
				.getInstance().getUserId(), path,
				"http://m.appsite.example/foodtime/user/updateUserPhoto");
		changeHeadPicVo.request(getApplication(), "changeHeadPic", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "changeHeadPic")
	public void changeHeadPic(JSONObject json) {
		dismissDialog();
		if (json == null) {
			// A null reply ends the flow with a network toast; the dialog has already been closed
			// above.
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					try {
						// The server path is saved first, and then the local cropped file is
						// decoded at 100 dp for the head view. After that the image loader also
						// requests the saved photo URL into the same view.
						ConfigInfo.getInstance().saveUserPhoto(name);
						Uri uri = Uri.fromFile(new File(PIC_PATH + nativeName));
						Bitmap bm = PhotoCompressUtil.getBitmapToMemory(this, uri, getContentResolver(), 
								(int) (100*getResources().getDisplayMetrics().density), (int) (100*getResources().getDisplayMetrics().density));
						civHead.setImageBitmap(bm);
					} catch (IOException e) {
						e.printStackTrace();
					}
					loader.displayImage(
							UrlHelper.getImageUrl(ConfigInfo.getInstance().getUserPhoto()),
							civHead, options);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
