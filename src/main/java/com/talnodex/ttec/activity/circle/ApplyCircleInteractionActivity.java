/*
 * Lets the user enter an activity name and description, choose a cover picture by camera or
 * gallery, crop it square, and submit an activity application for the current circle. The picture
 * popup starts the camera or gallery. onActivityResult passes the returned image to the cropper,
 * then scales the crop, saves it under PIC_PATH and records its file name in name. On submit, a
 * local name is uploaded first, and the uploadImages response handler replaces name with the
 * server path before the application is sent. The pickName and name fields carry state between
 * these steps, so a crop must finish before submit can pass validation.
 */
package com.talnodex.ttec.activity.circle;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;
import cn.talnodex.fowlbreed.network.withlogin.FileUploadVO;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.custom.model.circle.ApplyCircleActiveVO;
import com.talnodex.ttec.utils.Bimp;
import com.talnodex.ttec.utils.CommonUtils;
import com.talnodex.ttec.utils.FileUtils;
import com.soundcloud.android.crop.Crop;
import com.norrero.imageutil.PhotoCompressUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请圈子活动
 *
 */
public class ApplyCircleInteractionActivity extends BaseActivity implements OnClickListener {
	
	private PopupWindow popPicMenu;//选择图片PopupWindow
	/**
	 * Root of the popup content. showPicMenu starts its slide-in animation, and the photo buttons
	 * clear that animation after a choice.
	 */
	private LinearLayout llPop;
	private TextView tvTitle;
	private ImageButton ibBack;
	
	//输入框控件
	private EditText etActiveName;//活动名称
	private EditText etActiveDesc;//活动描述
	
	private ImageView ivCircleInterPic;//活动封面图片
	
	private Button btnSubmit;
	
	private InputMethodManager imm;
	private View parentView;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int TAKE_PHOTO = 6;
	private static final int SELECT_PHOTO = 7;
	private static final int CROP_PHOTO = 8;
	//图片缓存路径
	public static String PIC_PATH;
	//图片缓存目录
	private File file=null;
	/**
	 * Null until a crop is saved. It then holds the local file name "logo_" + pickName, and after
	 * a successful upload it holds the server path, which createJson sends as the logo.
	 */
	private String name;
	//拍照或选择图片时使用的临时文件名
	private String pickName;
	
	/**
	 * Read from the inputs on each submit, then checked by isFinish and written by createJson.
	 */
	private String activeName;
	private String activeDesc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = inflater.inflate(R.layout.activity_circle_interaction, null);
		setContentView(parentView);
		initData();
		initViews();
	}
	
	private void initData() {
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// PIC_PATH is static and is reassigned on every onCreate. The directory is created here so
		// the camera and cropper have somewhere to write.
		PIC_PATH = getExternalCacheDir()+"/ftcPic/";
		file = new File(PIC_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
	}

	private void initViews() {
		tvTitle= (TextView) findViewById(R.id.tvTitle);
		tvTitle.setOnClickListener(this);
		tvTitle.setText(R.string.apply_circle_inter);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		etActiveName = (EditText) findViewById(R.id.etActiveName);
		etActiveDesc = (EditText) findViewById(R.id.etActiveDesc);
		ivCircleInterPic = (ImageView) findViewById(R.id.ivCircleInterPic);
		ivCircleInterPic.setBackgroundResource(R.drawable.btn_add_pic_selecter);
		ivCircleInterPic.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		
		
		//设置图片popwindow
				popPicMenu = new PopupWindow();
				View view = inflater.inflate(R.layout.layout_pic_menu, null);
				llPop = (LinearLayout) view.findViewById(R.id.llPop);
				popPicMenu.setWidth(LayoutParams.MATCH_PARENT);
				popPicMenu.setHeight(LayoutParams.WRAP_CONTENT);
				// An empty background drawable together with outside-touchable makes a tap outside
				// the popup dismiss it.
				popPicMenu.setBackgroundDrawable(new BitmapDrawable());
				popPicMenu.setOutsideTouchable(true);
				popPicMenu.setFocusable(true);
				popPicMenu.setContentView(view);
				view.findViewById(R.id.btnTakePhoto).setOnClickListener(this);
				view.findViewById(R.id.btnSeletPhoto).setOnClickListener(this);
				view.findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			activeName = etActiveName.getText().toString().trim();
			activeDesc = etActiveDesc.getText().toString().trim();
			// The waiting dialog opens before the request starts. Each response handler's path
			// that closes it runs dismissDialog.
			if(isFinish()){
				createDialog(getString(R.string.waiting));
				uploadImages();
			}
			break;
		case R.id.ivCircleInterPic:
			showPicMenu();
			break;
		case R.id.ibBack:
			finish();
			break;
		case R.id.btnCancel://取消
			popPicMenu.dismiss();
			break;
		case R.id.btnTakePhoto://拍照
			takePhoto();
			popPicMenu.dismiss();
			llPop.clearAnimation();
			break;
		case R.id.btnSeletPhoto://从相册选择照片
			selectPhoto();
			overridePendingTransition(R.anim.anim_pic_menu_in, R.anim.anim_pic_menu_off);
			popPicMenu.dismiss();
			llPop.clearAnimation();
			break;

		default:
			break;
		}
	}
	
	private void uploadImages() {
		// Names that are null, empty, or start with "foodtime" are sent as the logo without
		// uploading. From submit, name is never null or empty, because isFinish rejects those.
		if(null == name || "".equals(name) || name.startsWith("foodtime")){
			try {
				JSONObject jsonObject = new JSONObject();
				createJson(jsonObject);
				ApplyCircleActiveVO vo = new ApplyCircleActiveVO(jsonObject);
				vo.request(getApplication(), "applyCircleInter", this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			File file = new File(PIC_PATH, name);
			FileUploadVO fileUpload = new FileUploadVO("foodtime");
			// Reads the saved logo file back from PIC_PATH and compresses it into the bytes sent
			// as the "file" part.
			byte[] bytes = PhotoCompressUtil.getBitmapUploadBytes(this, Uri.fromFile(file), getContentResolver(), 800, 90);
			fileUpload.setFile("file", bytes, file.getName());
			fileUpload.setUrl("http://upload.example:80/fileService-1.0/upload.do");
			fileUpload.request(getApplication(), "uploadImages", this);
		}
		
	}
	
	/**
	 * Fills the application body from the current user, the circle id, the inputs and name. It
	 * then signs it through CommonUtils.jsonSign using the uid value, so every field must be put
	 * before that call.
	 */
	private void createJson(JSONObject jsonObject) throws JSONException{
		jsonObject.put("uid", ConfigInfo.getInstance().getUserId());
		jsonObject.put("ctype", Constants.CTYPE_GROUP);
		jsonObject.put("category", 2);
		jsonObject.put("groupId", ConfigInfo.getInstance().getCircleId());
		jsonObject.put("actiName", activeName);
		jsonObject.put("logo", name);
		jsonObject.put("content", activeDesc);
		CommonUtils.jsonSign(jsonObject, "uid" , String.valueOf(ConfigInfo.getInstance().getUserId()));
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "uploadImages")
	public void uploadImages(JSONObject json) {
		// A null response means the upload request failed, so the dialog closes and a network
		// message is shown.
		if (json == null) {
			dismissDialog();
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				// Only the result values "1" (error, with desc shown) and "0" (success, with path)
				// are handled.
				if("1".equals(result)){
					dismissDialog();
					String desc = json.getString("desc");
					showToast(desc);
				}else if("0".equals(result)){
					String path = json.getString("path");
					// name is replaced by the server path of the uploaded file.
					name = path;
					
					// Chains the application request onto the upload. Its answer arrives in
					// applyCircleInter.
					JSONObject jsonObject = new JSONObject();
					createJson(jsonObject);
					ApplyCircleActiveVO vo = new ApplyCircleActiveVO(jsonObject);
					vo.request(getApplication(), "applyCircleInter", this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "applyCircleInter")
	public void applyCircleInter(JSONObject json) {
		// The dialog is closed first because every outcome below ends the request chain.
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
					showToast("提交成功");
					// Empties the shared Bimp.tempSelectBitmap list before this screen closes.
					Bimp.tempSelectBitmap.clear();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks name, then description, then picture, and shows a toast for the first one that is
	 * missing. It returns true only when all three are non-empty. For example, an empty name and
	 * an empty description show only the name message.
	 */
	private boolean isFinish() {
		if("".equals(activeName)){
			showToast("请输入活动名称");
		}else if("".equals(activeDesc)){
			showToast("请输入活动描述");
		}else if(null !=name &&!"".equals(name)){
			return true;
		}else{
			showToast("图片未设置");
		}
		return false;
	}
	
	private void selectPhoto() {		
		// A fresh pickName such as "123456789.jpg" is set before each pick. Later steps reuse it
		// for the crop output and the logo name.
		pickName = System.currentTimeMillis()+".jpg";
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, SELECT_PHOTO);
	}

	public void takePhoto() {
		pickName = System.currentTimeMillis()+".jpg";
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to PIC_PATH/pickName, which onActivityResult then checks
		// for.
		openCameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(PIC_PATH,pickName)));
		startActivityForResult(openCameraIntent, TAKE_PHOTO);
		
	}
	
	/**
	 * 显示选择图片菜单
	 */
	private void showPicMenu() {
		//隐藏键盘
		if(getCurrentFocus().getWindowToken()!=null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		//开启popMenu动画
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_pic_menu_in);
		llPop.startAnimation(anim);
		popPicMenu.showAtLocation(parentView,Gravity.BOTTOM,0,0);//显示PopMenu
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PHOTO:
			// Looks for the file the camera should have written. If the capture was cancelled and
			// no file exists, nothing happens.
			File temp = new File(file,pickName);
			if(temp.exists()){
				cropPhoto(Uri.fromFile(temp));
				
				try {
					// Also adds the captured photo to the device's media store.
					MediaStore.Images.Media.insertImage(ApplyCircleInteractionActivity.this.getContentResolver(), PIC_PATH+pickName, "menuPhoto", null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		case SELECT_PHOTO:
			// The gallery returns the chosen image's uri in data. A cancelled pick gives null data
			// and is ignored.
			if(data!=null){
				cropPhoto(data.getData());
			}
			break;
		case CROP_PHOTO:
			// Only a successful crop changes name, so a cancelled crop keeps any earlier picture.
			if(resultCode==RESULT_OK){
				Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				try {
					// Target size is 100 dp in pixels. For example, a density of 3.0 gives 300 by
					// 300.
					int w = (int) (100 * getResources().getDisplayMetrics().density);
					int h = (int) (100 * getResources().getDisplayMetrics().density);
					final Bitmap bm = PhotoCompressUtil.getBitmapToMemory(this, uri, getContentResolver(), w, h);
					// The "logo_" prefix marks the cropped copy.
					name = "logo_" + pickName;
					String fileName = PIC_PATH + name;
					FileUtils.saveBitmap(bm, fileName);
					// Shows the scaled bitmap as the cover preview. The saved file is the one
					// later uploaded.
					ivCircleInterPic.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			break;
	
		default:
			break;
		}
	}

	/**
	 * 裁剪图片
	 * @param uri 要裁剪的图片uri
	 */
	public void cropPhoto(Uri uri){		
		// The square crop is written over PIC_PATH/pickName. The scaled logo is saved separately under
		// the prefixed name.
		Crop.of(uri, Uri.fromFile(new File(file,pickName))).asSquare().start(this, CROP_PHOTO);
	}
}
