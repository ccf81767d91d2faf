/*
 * Lets the user edit a domain's background image and description. onCreate reads domainId from the
 * intent and, when the network is up, requests the current details; the userDomain callback then
 * fills in the title, the background and the description. Tapping an empty background opens a
 * popup to take or pick a photo, and either result is cropped square before it becomes uri_bg and
 * path_bg. Submitting uploads the cropped image first when uri_bg is set, then sends path_bg with
 * the trimmed description. Each response comes back to the @Response method whose value matches
 * the key passed to request, and on success the new values are saved to ConfigInfo and RESULT_OK
 * is set.
 */
package com.talnodex.ttec.activity.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;
import cn.talnodex.fowlbreed.network.withlogin.FileUploadVO;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.custom.model.person.ModifyDomainVo;
import com.talnodex.ttec.custom.model.person.UserDomainVO;
import com.talnodex.ttec.model.DomainDetail;
import com.talnodex.ttec.utils.JSONUtil;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.norrero.imageutil.PhotoCompressUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class EditUserDomainActivity extends BaseActivity {

	private TextView tv_title;
	private ImageButton ib_go_back;
	private ImageView iv_bg;
	private EditText et_desc;
	private ImageButton ib_del_bg;
	private Button btnSubmit;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private PopupWindow popPicMenu;
	/**
	 * Details from the last successful userDomain response; null until that response arrives.
	 */
	private DomainDetail domain;
	private View parentView;

	/**
	 * Background path sent on submit: the server value at load, the crop Uri string after
	 * cropping, the uploaded path after upload, and empty after delete.
	 */
	private String path_bg;

	private String pic_name;// 上传图片命名
	public String PIC_PATH;// 保存图片路径
	/**
	 * Cache directory created in showPopWindow; cropPhoto and the TAKE_PHOTO branch build paths
	 * from it, so they rely on the popup having been opened first.
	 */
	private File file = null;

	private Long domainId;

	/*** 选择图片 **/
	private static final int TAKE_PHOTO = 6; // 拍照
	private static final int SELECT_PHOTO = 7; // 选择
	private static final int CROP_PHOTO = 8; // 裁剪

	/**
	 * Non-null only after a successful crop that was not deleted; uploadData uses it to decide
	 * whether an upload is needed.
	 */
	private Uri uri_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_domain_edit);

		// A missing extra gives 0.
		domainId = getIntent().getLongExtra("domainId", 0L);

		parentView = findViewById(R.id.ll);

		ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		et_desc = (EditText) findViewById(R.id.et_desc);
		ib_del_bg = (ImageButton) findViewById(R.id.ib_del_bg);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		// 初始化参数
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showStubImage(R.mipmap.default_bg)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.mipmap.default_bg)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.mipmap.default_bg).cacheInMemory()// 设置下载的图片是否缓存在内存中
				.cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ib_go_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		iv_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopWindow();
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadData();
			}
		});

		ib_del_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing all three makes uploadData skip the upload and submit an empty
				// background path.
				pic_name = null;
				path_bg = "";
				uri_bg = null;
				iv_bg.setImageResource(R.drawable.btn_add_pic_selecter);
				// The view becomes clickable again, so the user can pick a new picture.
				iv_bg.setClickable(true);
				ib_del_bg.setVisibility(View.GONE);
			}
		});

		// Without a network the screen stays empty and domain stays null.
		if (isNetWorkAvailable()) {
			getDomainDetail();
		} else {
			showToast(getString(R.string.check_net));
		}

	}

	private void getDomainDetail() {
		// This dialog is dismissed in userDomain.
		createDialog("正在处理...");
		UserDomainVO vo = new UserDomainVO(domainId);
		// The "userDomain" key routes the reply to the @Response method of the same value.
		vo.request(getApplication(), "userDomain", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "userDomain")
	public void userDomain(JSONObject json) {
		dismissDialog();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else if (json != null) {
			String result;
			try {
				// "1" means failure with a message in desc, and "0" means success; any other value
				// leaves the screen unchanged, and parse errors are only printed.
				result = json.getString("result");
				// 获取失败
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					// The details are read from data.zone.
					domain = (DomainDetail) JSONUtil.toBean(
							json.getJSONObject("data").getJSONObject("zone"),
							DomainDetail.class);
					tv_title.setText(domain.getName() + "的地盘");
					this.path_bg = domain.getBackground();
					// While a background exists, the image is not clickable, so the user must
					// delete it before choosing another.
					if (!TextUtils.isEmpty(path_bg)) {
						ib_del_bg.setVisibility(View.VISIBLE);
						iv_bg.setClickable(false);
						imageLoader.displayImage(
								UrlHelper.getImageUrl(domain.getBackground()),
								iv_bg);
					} else {
						ib_del_bg.setVisibility(View.GONE);
						iv_bg.setClickable(true);
					}
					if (!TextUtils.isEmpty(domain.getDescription())) {
						et_desc.setText(domain.getDescription());
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showPopWindow() {
		// 隐藏键盘操作
		if (getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// The popup is built once, on first use, together with PIC_PATH and file.
		if (popPicMenu == null) {
			// The trailing slash lets PIC_PATH + pic_name in onActivityResult name the same file
			// as new File(file, pic_name).
			PIC_PATH = getExternalCacheDir() + "/shiguangshe/";
			file = new File(PIC_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			popPicMenu = new PopupWindow();
			View v1 = inflater.inflate(R.layout.layout_pic_menu, null);
			popPicMenu.setWidth(LayoutParams.MATCH_PARENT);
			popPicMenu.setHeight(LayoutParams.WRAP_CONTENT);
			// A background drawable is set together with outside-touchable so that touching
			// outside the popup dismisses it.
			popPicMenu.setBackgroundDrawable(new BitmapDrawable());
			popPicMenu.setOutsideTouchable(true);
			popPicMenu.setFocusable(true);
			popPicMenu.setContentView(v1);

			v1.findViewById(R.id.btnTakePhoto).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							takePhoto();
							popPicMenu.dismiss();
						}
					});
			v1.findViewById(R.id.btnSeletPhoto).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							selectPhoto();
							overridePendingTransition(R.anim.anim_pic_menu_in,
									R.anim.anim_pic_menu_off);
							popPicMenu.dismiss();

						}
					});
			v1.findViewById(R.id.btnCancel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							popPicMenu.dismiss();
						}
					});
		}
		popPicMenu.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	// 拍照
	public void takePhoto() {

		// 用当前时间给取得的图片命名
		pic_name = String.valueOf(System.currentTimeMillis()) + ".jpg";
		// The camera writes the full image to PIC_PATH/pic_name, which the TAKE_PHOTO branch reads
		// back.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(PIC_PATH, pic_name)));
		startActivityForResult(openCameraIntent, TAKE_PHOTO);
	}

	// 选择
	private void selectPhoto() {

		// The gallery pick needs no file of its own; this name is used for the crop output.
		pic_name = String.valueOf(System.currentTimeMillis()) + ".jpg";
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, SELECT_PHOTO);
	}

	public void cropPhoto(Uri uri) {

		// The crop result is written to file/pic_name, which is named by the millisecond
		// timestamp; asSquare forces a 1:1 crop.
		Crop.of(uri, Uri.fromFile(new File(file, pic_name))).asSquare()
				.start(this, CROP_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case TAKE_PHOTO:
			// Camera success is judged by whether the output file exists, not by resultCode.
			File temp = new File(file, pic_name);
			if (temp.exists()) {
				cropPhoto(Uri.fromFile(temp));
				try {
					// The photo is also added to the device's media store.
					MediaStore.Images.Media.insertImage(getContentResolver(),
							PIC_PATH + pic_name, "menuPhoto", null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;

		case SELECT_PHOTO:
			// A cancelled pick returns null data, so nothing is cropped.
			if (data != null) {
				cropPhoto(data.getData());
			}
			break;

		case CROP_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				// The crop's output Uri is read back from the EXTRA_OUTPUT extra.
				Uri uri = (Uri) data
						.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				try {
					// The bitmap is decoded within a 100 dp bound; for example, a density of 2.0
					// gives 200 px.
					Bitmap bm = PhotoCompressUtil.getBitmapToMemory(this, uri,
							getContentResolver(), (int) (100 * getResources()
									.getDisplayMetrics().density),
							(int) (100 * getResources().getDisplayMetrics().density));
					iv_bg.setImageBitmap(bm);
					uri_bg = uri;

					// This local Uri string stays in path_bg only until uploadImages replaces it
					// with the server path.
					path_bg = uri_bg.toString();

					imageLoader.displayImage(uri_bg.toString(), iv_bg, options);
					ib_del_bg.setVisibility(View.VISIBLE);
					iv_bg.setClickable(false);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			break;

		}

	}

	/**
	 * 先验证用户是否更改了图片<br>
	 * 如果更改了，则上传图片获取返回的图片地址，用地址提交数据；<br>
	 * 如果没更改，则使用之前获取的图片地址提交数据
	 */
	private void uploadData() {
		// 创建任务,开始异步上传
		if (uri_bg != null) {
			createDialog(getString(R.string.waiting));
			// uri_bg is a file Uri, so getPath gives the local path of the cropped image.
			File file = new File(uri_bg.getPath());
			FileUploadVO fileUpload = new FileUploadVO("foodtime");
			byte[] file1 = PhotoCompressUtil.getBitmapUploadBytes(this,
					Uri.fromFile(file), this.getContentResolver(),
					800, 90);

			// The compressed bytes are sent under the form field "file" with the cropped file's
			// name.
			fileUpload.setFile("file", file1, file.getName());
			// 本次请求的action是upload.do
			String uploadUrl = "http://m.host.example" + ":80/fileService-1.0/upload.do";
			fileUpload.setUrl(uploadUrl);
			fileUpload.request(getApplication(), "uploadImages", this);
		} else {
			// With no new image, the description and current path are submitted directly;
			// editDomain dismisses this dialog.
			createDialog(getString(R.string.waiting));
			uploadInfo();
		}
	}

	/**
	 * On success the dialog stays open because uploadInfo continues the chain; each failure path
	 * dismisses it.
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "uploadImages")
	public void uploadImages(JSONObject json) {
		if (!isNetWorkAvailable()) {
			dismissDialog();
			showToast(getString(R.string.check_net));
		} else if (json == null) {
			dismissDialog();
		} else {
			String result;
			try {
				result = json.getString("result");
				// 上传图片失败
				if ("1".equals(result)) {
					dismissDialog();
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					// The server path replaces the local Uri string before the edit is sent.
					path_bg = json.getString("path");
					uploadInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
				dismissDialog();
			}
		}
	}

	/**
	 * Opens no dialog itself; both callers open one first.
	 */
	private void uploadInfo() {
		ModifyDomainVo vo = new ModifyDomainVo(path_bg, et_desc.getText()
				.toString().trim());
		vo.request(getApplication(), "editDomain", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "editDomain")
	public void editDomain(JSONObject json) {
		dismissDialog();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else if (json != null) {
			String result;
			try {
				result = json.getString("result");
				// 发布失败
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					showToast("修改成功");
					// The background and description are stored locally only after the server
					// confirms the change.
					ConfigInfo.getInstance().saveUserBg(path_bg);
					ConfigInfo.getInstance().saveUserDescription(
							et_desc.getText().toString().trim());
					setResult(Activity.RESULT_OK);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reached both from the title bar's back button and from the system back key.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
